/**
 * Static text tables. Fields without an initializer stay null until assigned, and string
 * concatenation would then print "null".
 */
public abstract class Texts
{
  public static String[] menuLabels = new String[8];
  public static String[] optionLabels = new String[3];
  public static String[] itemNames = new String[6];
  public static String titleText;
  public static String[] settingNames = new String[3];
  public static String suffixOn;
  public static String suffixOff;
  public static String[] hintTexts = new String[4];
  public static String[] messages = new String[7];
  public static String footerText;
  public static String headerText;
  public static String creditsText;
  public static String pauseText;
  public static String updateText;
  public static String buttonBack;
  public static String messageMore;
  public static String noText;
  public static String timeText;
  public static String quitText;
  public static String rulesText;
  public static String difficultyText;
  public static String joinText;
  public static String errorText;
  public static String exitText;
  public static String infoText;
  public static String buttonYes;
  public static String okText;
  public static String statusText;
  public static String[] sideLabels = new String[2];
  public static String[] sideMarks = new String[2];
  public static String questionText;
  public static String displayText;
  public static String captionText;
  public static String urlText;
  public static String optionsText;
  public static String nextText;
  public static String loadingText;
  public static String gameOverText;
  public static String keyText;
  public static String winText;
  public static String titleBar;
  public static String appName = "SPACEA";
  public static String defaultName = "AAA";
  /**
   * 26 letters, 10 digits and a space, 37 characters in all.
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
   * Joins a base label, the separator and the on or off suffix. Example: base "X" with suffixOn
   * "Y" gives "X Y". index must be 0..2 or the array access throws.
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
