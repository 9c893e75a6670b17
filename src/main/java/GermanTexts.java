/**
 * Supplies the German strings for the game's menus, dialogs, help pages and Bluetooth screens,
 * setting in its constructor the same inherited Texts fields and array indexes that EnglishTexts
 * sets. Because the slots match one to one, either object can stand in for the other. Most entries
 * are upper case, and a few terms such as CLEAR, GAME OVER and THE END stay in English.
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

        difficultyLabels[0] = "EINFACH";
        difficultyLabels[1] = "NORMAL";
        difficultyLabels[2] = "SCHWER";

        // Written in upper case, while the English version of this field uses sentence case.
        noSavesText = "KEINE GESPEICHERTEN SPIELE VORHANDEN.";

        // Stages are named LEVEL here, the same word stored in stageText below.
        stageNames[0] = "LEVEL 1";
        stageNames[1] = "LEVEL 2";
        stageNames[2] = "LEVEL 3";
        stageNames[3] = "LEVEL 4";

        settingNames[0] = "SOUND";
        settingNames[1] = "VIBRATION";
        settingNames[2] = "AUTO FEUER";

        suffixOn = "EIN";
        suffixOff = "AUS";

        pauseLabels[0] = "WEITERSPIELEN";
        pauseLabels[1] = "HILFE";
        // Umlauts are written straight into the literals, so the file must be compiled with the
        // same character encoding it was saved in, or these labels come out garbled.
        pauseLabels[2] = "HAUPTMENÜ";
        pauseLabels[3] = "BEENDEN";

        softkeyLabels[0] = "OK";
        softkeyLabels[1] = "ZURÜCK";
        softkeyLabels[2] = "PAUSE";
        // Softkey index 3 uses the same word as pauseLabels[0], whereas English uses RESUME and
        // RESUME GAME.
        softkeyLabels[3] = "WEITERSPIELEN";
        softkeyLabels[4] = "OPTIONEN";
        softkeyLabels[5] = "JA";
        softkeyLabels[6] = "NEIN";

        pressKeyText = "BELIEBIGE TASTE DRÜCKEN";
        loadingText = "LADEN";
        stageText = "LEVEL";
        // CLEAR, GAME OVER, SCORE and THE END are kept in English in this set.
        clearText = "CLEAR";
        gameOverText = "GAME OVER";
        missionCompleteText = "MISSION ERFOLGREICH!";
        stageScoreText = "LEVEL SCORE";
        totalScoreText = "TOTAL SCORE";
        pausedText = "PAUSE";
        quitText = "WIRKLICH BEENDEN?";
        endGameText = "DAS AKTUELLE SPIEL WIRD BEENDET. WIRKLICH FORTFAHREN?";
        continueText = "FORTFAHREN?";
        rankHeader = "RANG";
        scoreHeader = "SCORE";
        nameHeader = "NAME";
        enterNameText = "NAMEN EINGEBEN";
        theEndText = "THE END";

        // Control names such as ARROWS and CENTER PAD stay in English, and the key digits are the
        // same as in the English help, only without the word KEYS.
        helpText = "STEUERUNG\n" +
                "- ARROWS\n" +
                "- 2, 4, 6, 8\n\n" +
                "WAFFEN\n" +
                "- FEUER : 5, CENTER PAD\n" +
                "- BOMBE : 7";

        selectLevelText = "LEVEL WÄHLEN";
        // These labels are quoted inside bluetoothHelpText below. Renaming one means changing the help text
        // too.
        bluetoothLabels[0] = "SPIEL ÖFFNEN";
        bluetoothLabels[1] = "CONNECTEN";
        joinLabels[0] = "SPIELER SUCHEN";
        joinLabels[1] = "LETZTER SPIELER";
        // Like the English version, it ends with a newline, so a host name appended to it lands on
        // its own line.
        waitingText = "WARTE AUF SPIELER...\n\n" + "HOST BLUETOOTH NAME IST:\n";
        findingText = "SUCHE SPIELER...";
        connectionClosedText = "VERBINDUNG GESCHLOSSEN";
        waitText = "WARTEN";
        hostFailedText = "SERVER KONNTE NICHT ERSTELLT WERDEN";
        findFailedText = "SERVER NICHT GEFUNDEN";
        joinFailedText = "VERBINDUNG ZUM SERVER FEHLERHAFT";
        hostAbortedText = "SERVER ERSTELLUNG ABGEBROCHEN";
        findAbortedText = "SERVER SUCHE ABGEBROCHEN";
        noPlayersText = "KEINE SPIELER GEFUNDEN";


        // The two leading newlines add blank space above the first heading, and the section
        // headings repeat bluetoothLabels[0] and bluetoothLabels[1] word for word.
        bluetoothHelpText = "\n\n" +
                "BLUETOOTH SPIEL\n" +
                "Für ein Bluetooth Spiel muss Bluetooth eingeschaltet sein (Telefon / Verbindung- seinstellungen). Wenn ein Passcode benötigt wird, wähle einen beliebigen Code und gib diesen Code in beide zu verbindende Telefone ein.\n\n" +
                "SPIEL ÖFFNEN\n" +
                "Um ein Spiel zu öffnen, wähle 'Spiel Öffnen' und wähle einen Charakter aus. Wenn danach gefragt wird, erlaube eine Bluetooth Verbindung. Das Spiel wartet dann auf weitere Spieler.\n\n" +
                "CONNECTEN\n" +
                "Um an einem connecten, klicke auf 'Connecten' und wähle zwischen 'Spieler findens' oder 'Letzter Spieler'. Unter 'Letzter Spieler' wird der letzte Spieler, mit dem ein Multiplayer Spiel gespielt wurde, angezeigt. Wenn dieser Spieler ausgewählt wurde, versucht das Telefon direkt eine Verbindung herzustellen. Wenn 'Spieler finden' ausgewählt wurde, sucht das Spiel zunächst alle Bluetooth Telefone und schaut dann nach offenen Spielen. Nachdem ein offenes Spiel ausgesucht wurde, verbindet sich das Telefon mit dem Host Spieler.\n";


    }

}
