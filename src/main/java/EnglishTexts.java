/**
 * Supplies the English strings for the game's menus, dialogs, help pages and Bluetooth screens,
 * setting them all once in the constructor. It fills the label arrays and text fields inherited
 * from Texts by index. GermanTexts assigns exactly the same fields and indexes, so a slot has the
 * same meaning in either language and one set can replace the other. Nothing is computed; after
 * construction the object only holds these strings.
 */
public class EnglishTexts extends Texts {

    public EnglishTexts() {
        // Slots 0 to 7 are filled here, and GermanTexts puts the matching entries at the same
        // indexes, so reordering them in one file alone would mix up the two languages.
        menuLabels[0] = "NEW GAME";
        menuLabels[1] = "LOAD GAME";
        menuLabels[2] = "BLUETOOTH GAME";
        menuLabels[3] = "HIGH SCORES";
        menuLabels[4] = "HELP";
        menuLabels[5] = "SETTINGS";
        menuLabels[6] = "ABOUT";
        menuLabels[7] = "EXIT";

        difficultyLabels[0] = "EASY";
        difficultyLabels[1] = "NORMAL";
        difficultyLabels[2] = "HARD";

        // Keep each text in the same field it uses in GermanTexts.
        noSavesText = "There are no saved games yet.";

        // Four stage names, indexes 0 to 3, each made of stageText plus a number.
        stageNames[0] = "STAGE 1";
        stageNames[1] = "STAGE 2";
        stageNames[2] = "STAGE 3";
        stageNames[3] = "STAGE 4";

        settingNames[0] = "SOUND";
        settingNames[1] = "VIBRATION";
        settingNames[2] = "AUTOFIRE";

        // These are only the two state words; each setting name in settingNames is kept separately
        // from them.
        suffixOn = "ON";
        suffixOff = "OFF";

        pauseLabels[0] = "RESUME GAME";
        pauseLabels[1] = "HELP";
        pauseLabels[2] = "RETURN TO MENU";
        pauseLabels[3] = "EXIT";

        // Seven softkey slots, indexes 0 to 6; index 3 reads RESUME, while the pause menu uses the
        // longer RESUME GAME at pauseLabels[0].
        softkeyLabels[0] = "OK";
        softkeyLabels[1] = "BACK";
        softkeyLabels[2] = "PAUSE";
        softkeyLabels[3] = "RESUME";
        softkeyLabels[4] = "OPTIONS";
        softkeyLabels[5] = "YES";
        softkeyLabels[6] = "NO";

        pressKeyText = "PRESS ANY KEY";
        loadingText = "LOADING";
        stageText = "STAGE";
        clearText = "CLEAR";
        gameOverText = "GAME OVER";
        missionCompleteText = "MISSION COMPLETE!";
        stageScoreText = "STAGE SCORE";
        totalScoreText = "TOTAL SCORE";
        pausedText = "PAUSED";
        quitText = "Are you sure you want to exit?";
        endGameText = "This will end your current game. Are you sure you want to continue?";
        continueText = "CONTINUE?";
        rankHeader = "RANK";
        scoreHeader = "SCORE";
        nameHeader = "NAME";
        enterNameText = "INPUT YOUR NAME";
        theEndText = "THE END";
        // Lines are split by single newlines and sections by two, which leaves one blank line
        // between the MOVEMENTS and WEAPONS blocks.
        helpText = "MOVEMENTS\n" +
                "- ARROWS\n" +
                "- 2, 4, 6, 8 KEYS\n\n" +
                "WEAPONS\n" +
                "- FIRE : 5 KEYS, CENTER PAD\n" +
                "- BOMB : 7 KEYS";

        selectLevelText = "SELECT LEVEL";
        bluetoothLabels[0] = "CREATE GAME";
        bluetoothLabels[1] = "JOIN GAME";
        joinLabels[0] = "FIND PLAYERS";
        joinLabels[1] = "LAST PLAYER";
        // The string ends with a newline, so any text appended to it starts on the line below the
        // label.
        waitingText = "Waiting for Players...\n\n" + "Host Bluetooth Name is:\n";
        findingText = "Finding Player...";
        connectionClosedText = "Connection Closed";
        waitText = "WAIT";
        hostFailedText = "Create Server Failed";
        findFailedText = "Find Server Failed";
        joinFailedText = "Join Server Failed";
        hostAbortedText = "Create Server Aborted";
        findAbortedText = "Find Server Aborted";
        noPlayersText = "No Players were found";


        // The two leading newlines put blank lines above the first heading. The quoted entry names
        // must match bluetoothLabels and joinLabels.
        bluetoothHelpText = "\n\n" +
                "BLUETOOTH GAME\n" +
                "Bluetooth must be turned on for a bluetooth game (phone / connectivity settings). If a passcode is required, choose and enter the same passcode to the phones connected.\n\n" +
                "CREATE GAME\n" +
                "To Create a game, choose 'CREATE GAME'. Allow a bluetooth connection if prompted, the game will then wait for a player to join.\n\n" +
                "JOIN GAME\n" +
                "To join a game, select 'Join Game' and choose either between 'Find Players' or 'Last Player'. Last player lists the player with whom the last bluetooth game has been played. After selecting the last player, the game directly tries to connect to the last player. When selecting 'Find Player', the game first checks for all bluetooth phones and then checks for open games on these devices. After selecting one of the open games, the phone connects to the host player.\n";


    }

}
