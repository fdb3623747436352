/*
 * String constants naming the play, pause and record states for voice reviews.
 */
package lordario.constants;

public class VoiceReviewConstants {

	public final static String PLAY = "play";
	public final static String PAUSE = "pause";
	public final static String RECORD = "record";

}
