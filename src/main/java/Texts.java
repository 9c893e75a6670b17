/**
 * Holds the game's display strings as static fields. The arrays are created at fixed sizes with
 * null entries, and a few constants are set inline. formatLabel joins a setting name with an on or
 * off suffix.
 */
public abstract class Texts
{
  /**
   * The array lengths fix how many entries each group holds; writing past them throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String[] menuLabels = new String[8];
  public static String[] difficultyLabels = new String[3];
  public static String[] stageNames = new String[6];
  public static String noSavesText;
  public static String[] settingNames = new String[3];
  public static String suffixOn;
  public static String suffixOff;
  public static String[] pauseLabels = new String[4];
  public static String[] softkeyLabels = new String[7];
  public static String pressKeyText;
  public static String loadingText;
  public static String stageText;
  public static String clearText;
  public static String gameOverText;
  public static String missionCompleteText;
  public static String stageScoreText;
  public static String totalScoreText;
  public static String pausedText;
  public static String quitText;
  public static String endGameText;
  public static String continueText;
  public static String rankHeader;
  public static String scoreHeader;
  public static String nameHeader;
  public static String enterNameText;
  public static String theEndText;
  public static String helpText;
  public static String selectLevelText;
  public static String[] bluetoothLabels = new String[2];
  public static String[] joinLabels = new String[2];
  public static String waitingText;
  public static String findingText;
  public static String connectionClosedText;
  public static String waitText;
  public static String hostFailedText;
  public static String findFailedText;
  public static String joinFailedText;
  public static String hostAbortedText;
  public static String findAbortedText;
  public static String noPlayersText;
  public static String bluetoothHelpText;
  public static String appName = "SPACEA";
  public static String defaultName = "AAA";
  /**
   * 37 characters: the 26 letters, the 10 digits and a space, in that order.
   */
  public static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";
  public static String openBracket = "[";
  public static String closeBracket = "]";
  public static String separator = " ";
  public static String aboutText = "SPACE A\n" +
                                   "VERSION <VERSION>\n\n" +
                                   "PUBLISHED BY NOVA WWW.PUBLISHER.EXAMPLE " +
                                   "CONTACT@PUBLISHER.EXAMPLE \n\n" +
                                   "COPYRIGHT \u00a9 2005 EXAMPLE STUDIO\n\n" +
                                   "WWW.DEVELOPER.EXAMPLE\n" +
                                   "INFO@DEVELOPER.EXAMPLE - IF U LIKE USE... JOIN! NOVA";


  /**
   * Returns settingNames[index], a space and then suffixOn or suffixOff. A name "A" with suffixOn
   * "B" gives "A B". index must be 0 to 2, and a null name or suffix appears as "null" through
   * string concatenation. As an instance method of an abstract class, it needs a subclass instance
   * to call it.
   */
  public final String formatLabel(
                                 final int     index,
                                 final boolean on
                                 )
  {
    return

      (on ? ((settingNames[index])   +

      (separator + suffixOn))

                     :

      ((settingNames[index])   +

      (separator + suffixOff)));
  }
}
