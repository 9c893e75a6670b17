/**
 * Holds one language's strings. Every language subclass fills the same array slots and fields,
 * because the slot or field is what selects a text.
 */
public class EnglishTexts extends Texts {

    public EnglishTexts() {
        // Slots 0 to 7 keep the same order as in GermanTexts, so each index names the same menu
        // entry in both languages.
        menuLabels[0] = "NEW GAME";
        menuLabels[1] = "LOAD GAME";
        menuLabels[2] = "BLUETOOTH GAME";
        menuLabels[3] = "HIGH SCORES";
        menuLabels[4] = "HELP";
        menuLabels[5] = "SETTINGS";
        menuLabels[6] = "ABOUT";
        menuLabels[7] = "EXIT";

        optionLabels[0] = "EASY";
        optionLabels[1] = "NORMAL";
        optionLabels[2] = "HARD";

        // Field names here don't match the text they hold. Keep each text in the same field it
        // uses in GermanTexts.
        titleText = "There are no saved games yet.";

        itemNames[0] = "STAGE 1";
        itemNames[1] = "STAGE 2";
        itemNames[2] = "STAGE 3";
        itemNames[3] = "STAGE 4";

        settingNames[0] = "SOUND";
        settingNames[1] = "VIBRATION";
        settingNames[2] = "AUTOFIRE";

        suffixOn = "ON";
        suffixOff = "OFF";

        hintTexts[0] = "RESUME GAME";
        hintTexts[1] = "HELP";
        hintTexts[2] = "RETURN TO MENU";
        hintTexts[3] = "EXIT";

        messages[0] = "OK";
        messages[1] = "BACK";
        messages[2] = "PAUSE";
        messages[3] = "RESUME";
        messages[4] = "OPTIONS";
        messages[5] = "YES";
        messages[6] = "NO";

        footerText = "PRESS ANY KEY";
        headerText = "LOADING";
        creditsText = "STAGE";
        pauseText = "CLEAR";
        updateText = "GAME OVER";
        buttonBack = "MISSION COMPLETE!";
        messageMore = "STAGE SCORE";
        noText = "TOTAL SCORE";
        timeText = "PAUSED";
        quitText = "Are you sure you want to exit?";
        rulesText = "This will end your current game. Are you sure you want to continue?";
        difficultyText = "CONTINUE?";
        joinText = "RANK";
        errorText = "SCORE";
        exitText = "NAME";
        infoText = "INPUT YOUR NAME";
        buttonYes = "THE END";
        // Double newlines leave a blank line between the movement and weapon sections.
        okText = "MOVEMENTS\n" +
                "- ARROWS\n" +
                "- 2, 4, 6, 8 KEYS\n\n" +
                "WEAPONS\n" +
                "- FIRE : 5 KEYS, CENTER PAD\n" +
                "- BOMB : 7 KEYS";

        statusText = "SELECT LEVEL";
        sideLabels[0] = "CREATE GAME";
        sideLabels[1] = "JOIN GAME";
        sideMarks[0] = "FIND PLAYERS";
        sideMarks[1] = "LAST PLAYER";
        // Ends with a newline, so anything appended starts on its own line.
        questionText = "Waiting for Players...\n\n" + "Host Bluetooth Name is:\n";
        displayText = "Finding Player...";
        captionText = "Connection Closed";
        urlText = "WAIT";
        optionsText = "Create Server Failed";
        nextText = "Find Server Failed";
        loadingText = "Join Server Failed";
        gameOverText = "Create Server Aborted";
        keyText = "Find Server Aborted";
        winText = "No Players were found";


        // The two leading newlines put blank lines above the first heading. The quoted entry names
        // must match sideLabels and sideMarks.
        titleBar = "\n\n" +
                "BLUETOOTH GAME\n" +
                "Bluetooth must be turned on for a bluetooth game (phone / connectivity settings). If a passcode is required, choose and enter the same passcode to the phones connected.\n\n" +
                "CREATE GAME\n" +
                "To Create a game, choose 'CREATE GAME'. Allow a bluetooth connection if prompted, the game will then wait for a player to join.\n\n" +
                "JOIN GAME\n" +
                "To join a game, select 'Join Game' and choose either between 'Find Players' or 'Last Player'. Last player lists the player with whom the last bluetooth game has been played. After selecting the last player, the game directly tries to connect to the last player. When selecting 'Find Player', the game first checks for all bluetooth phones and then checks for open games on these devices. After selecting one of the open games, the phone connects to the host player.\n";


    }

}
