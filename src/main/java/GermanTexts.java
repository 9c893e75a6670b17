/**
 * Fills exactly the slots and fields that EnglishTexts fills, so switching language changes only
 * the wording.
 */
public class GermanTexts extends Texts {

    public GermanTexts() {
        menuLabels[0] = "NEUES SPIEL";
        menuLabels[1] = "SPIEL LADEN";
        menuLabels[2] = "BLUETOOTH SPIEL";
        menuLabels[3] = "HIGH SCORES";
        menuLabels[4] = "HILFE";
        menuLabels[5] = "EINSTELLUNGEN";
        menuLabels[6] = "INFO";
        menuLabels[7] = "BEENDEN";

        optionLabels[0] = "EINFACH";
        optionLabels[1] = "NORMAL";
        optionLabels[2] = "SCHWER";

        titleText = "KEINE GESPEICHERTEN SPIELE VORHANDEN.";

        itemNames[0] = "LEVEL 1";
        itemNames[1] = "LEVEL 2";
        itemNames[2] = "LEVEL 3";
        itemNames[3] = "LEVEL 4";

        settingNames[0] = "SOUND";
        settingNames[1] = "VIBRATION";
        settingNames[2] = "AUTO FEUER";

        suffixOn = "EIN";
        suffixOff = "AUS";

        hintTexts[0] = "WEITERSPIELEN";
        hintTexts[1] = "HILFE";
        // Contains umlauts. The source encoding given to the compiler must match the file, or
        // these characters come out garbled.
        hintTexts[2] = "HAUPTMENÜ";
        hintTexts[3] = "BEENDEN";

        messages[0] = "OK";
        messages[1] = "ZURÜCK";
        messages[2] = "PAUSE";
        messages[3] = "WEITERSPIELEN";
        messages[4] = "OPTIONEN";
        messages[5] = "JA";
        messages[6] = "NEIN";

        footerText = "BELIEBIGE TASTE DRÜCKEN";
        headerText = "LADEN";
        creditsText = "LEVEL";
        // Some entries stay in English, word for word as in EnglishTexts.
        pauseText = "CLEAR";
        updateText = "GAME OVER";
        buttonBack = "MISSION ERFOLGREICH!";
        messageMore = "LEVEL SCORE";
        noText = "TOTAL SCORE";
        timeText = "PAUSE";
        quitText = "WIRKLICH BEENDEN?";
        rulesText = "DAS AKTUELLE SPIEL WIRD BEENDET. WIRKLICH FORTFAHREN?";
        difficultyText = "FORTFAHREN?";
        joinText = "RANG";
        errorText = "SCORE";
        exitText = "NAME";
        infoText = "NAMEN EINGEBEN";
        buttonYes = "THE END";

        // Same line layout as the English help, but without the word KEYS after the digits.
        okText = "STEUERUNG\n" +
                "- ARROWS\n" +
                "- 2, 4, 6, 8\n\n" +
                "WAFFEN\n" +
                "- FEUER : 5, CENTER PAD\n" +
                "- BOMBE : 7";

        statusText = "LEVEL WÄHLEN";
        // These labels are quoted inside titleBar below. Renaming one means changing the help text
        // too.
        sideLabels[0] = "SPIEL ÖFFNEN";
        sideLabels[1] = "CONNECTEN";
        sideMarks[0] = "SPIELER SUCHEN";
        sideMarks[1] = "LETZTER SPIELER";
        // Ends with a newline, so anything appended starts on its own line.
        questionText = "WARTE AUF SPIELER...\n\n" + "HOST BLUETOOTH NAME IST:\n";
        displayText = "SUCHE SPIELER...";
        captionText = "VERBINDUNG GESCHLOSSEN";
        urlText = "WARTEN";
        optionsText = "SERVER KONNTE NICHT ERSTELLT WERDEN";
        nextText = "SERVER NICHT GEFUNDEN";
        loadingText = "VERBINDUNG ZUM SERVER FEHLERHAFT";
        gameOverText = "SERVER ERSTELLUNG ABGEBROCHEN";
        keyText = "SERVER SUCHE ABGEBROCHEN";
        winText = "KEINE SPIELER GEFUNDEN";


        titleBar = "\n\n" +
                "BLUETOOTH SPIEL\n" +
                "Für ein Bluetooth Spiel muss Bluetooth eingeschaltet sein (Telefon / Verbindung- seinstellungen). Wenn ein Passcode benötigt wird, wähle einen beliebigen Code und gib diesen Code in beide zu verbindende Telefone ein.\n\n" +
                "SPIEL ÖFFNEN\n" +
                "Um ein Spiel zu öffnen, wähle 'Spiel Öffnen' und wähle einen Charakter aus. Wenn danach gefragt wird, erlaube eine Bluetooth Verbindung. Das Spiel wartet dann auf weitere Spieler.\n\n" +
                "CONNECTEN\n" +
                "Um an einem connecten, klicke auf 'Connecten' und wähle zwischen 'Spieler findens' oder 'Letzter Spieler'. Unter 'Letzter Spieler' wird der letzte Spieler, mit dem ein Multiplayer Spiel gespielt wurde, angezeigt. Wenn dieser Spieler ausgewählt wurde, versucht das Telefon direkt eine Verbindung herzustellen. Wenn 'Spieler finden' ausgewählt wurde, sucht das Spiel zunächst alle Bluetooth Telefone und schaut dann nach offenen Spielen. Nachdem ein offenes Spiel ausgesucht wurde, verbindet sich das Telefon mit dem Host Spieler.\n";


    }

}
