import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One looping tune a channel. A player that fails to start is passed over until the channel is
 * stopped.
 */
public final class Sound
{

	private static Player[] players = new Player[1];
	public static boolean[] playing = new boolean[1];

	public static final void play(int channel, String name)
	{
		if (!playing[channel]) {
			playing[channel] = true;
			try {
				players[channel] = Manager.createPlayer(new ByteArrayInputStream(ResourceFile.readBytes(name)), "audio/midi");
				players[channel].setLoopCount(-1);
				players[channel].start();
			} catch (Exception e) {
			}
		}
	}

	public static final void stop(int channel)
	{
		playing[channel] = false;
		if (players[channel] != null) {
			players[channel].close();
			players[channel] = null;
		}
	}
}
