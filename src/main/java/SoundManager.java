/*
 * Keeps one pair of MIDI players in a lazily created single instance and tracks which one is
 * current. Tracks are loaded into prefetched players and started by playTrack1, which plays once,
 * or playTrack2, which loops. stopCurrent stops and rewinds the current one. pausePlayback and
 * resumePlayback stop and restart the current track across an interruption. Media errors are
 * swallowed or printed, so a failed load leaves a null player, and the playback calls check for
 * null.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
  private static SoundManager instance;
  private Player track1Player;
  private Player track2Player;
  /**
   * Set by every pausePlayback call, even when nothing was playing, and cleared by resumePlayback
   * after it tries to restart.
   */
  private boolean playPending = false;
  /**
   * -1 means no track, 0 is track 1 and 1 is track 2. It is set after a play call and cleared by
   * stopCurrent.
   */
  private int currentTrack = -1;

  private SoundManager(){}


  /**
   * The instance is created on the first call and reused after that.
   */
  public final static SoundManager getInstance()
  {
    if(instance == null)
    {
      instance = new SoundManager();
    }

    return instance;
  }


  public final void loadTrack1()
  {
    track1Player = createPlayer("/res1.pak", "audio/midi");
  }


  public final void loadTrack2()
  {
    track2Player = createPlayer("/res2.pak", "audio/midi");
  }


  public final void resumePlayback()
  {
    if(playPending)
    {
      // Player.stop keeps the media time, so start resumes where pausePlayback left off.
      switch(currentTrack)
      {
        case 0  : if(track1Player != null)
                  {
                    try
                    {
                      track1Player.start();
                    }

                    catch (final MediaException e){e.printStackTrace();}
                  }
                  break;

        case 1  : if(track2Player != null)
                  {
                    try
                    {
                      track2Player.start();
                    }

                    catch (final MediaException e){e.printStackTrace();}
                  }
                  break;
      }

      playPending = false;
    }
  }


  public final void pausePlayback()
  {
    switch(currentTrack)
    {
      case 0  : if(track1Player != null)
                {
                  if(track1Player.getState() == Player.STARTED)
                  {
                    try
                    {
                      track1Player.stop();
                    }

                    catch (final MediaException e){e.printStackTrace();}
                  }
                }
                break;

      case 1  : if(track2Player != null)
                {
                  if(track2Player.getState() == Player.STARTED)
                  {
                    try
                    {
                      track2Player.stop();
                    }

                    catch (final MediaException e){e.printStackTrace();}
                  }
                }
                break;
    }

    playPending = true;
  }


  public final void playTrack1()
  {
    stopCurrent();
    // A loop count of 1 plays the track once, while playTrack2 uses -1 to repeat without end.
    playLooped(track1Player, 1);

    currentTrack = 0;
  }


  public final void playTrack2()
  {
    stopCurrent();
    playForever(track2Player);

    currentTrack = 1;
  }


  private final void playLooped(
                                final Player player,
                                final int count
                                )
  {
    if(player != null)
    {
      try
      {
        player.setLoopCount(count);
        player.start();
      }

      catch(final Exception e) {}
    }
  }


  private final void playForever(
                              final Player player
                              )
  {
    stopCurrent();

    if(player != null)
    {
      try
      {
        player.setLoopCount(-1);
        player.start();
      }

      catch(final Exception e) {}
    }
  }


  public final void stopCurrent()
  {
    Player player = null;

    switch(currentTrack)
    {
      case 0  : player = track1Player;
                break;

      case 1  : player = track2Player;
                break;
    }

    try
    {
      // currentTrack is cleared before the player calls, so it ends at -1 even if stop throws.
      currentTrack = -1;

      if(player != null)
      {
        if(player.getState() == Player.STARTED)
        {
          player.stop();
        }
        // Rewinding to 0 makes the next start play from the beginning.
        player.setMediaTime(0L);
      }
    }

    catch(final Exception e) {}
  }


  private final void releasePlayer(final Player player)
  {
    if(player != null)
    {
      try
      {
        if(player.getState() == Player.STARTED)
        {
          player.stop();
        }

        player.deallocate();
        player.close();
      }

      catch(final Exception e){}
    }
  }


  private final Player createPlayer(
                                    final String resource,
                                    final String type
                                    )
  {
    Player     player   = null;
    InputStream is       = null;
    VolumeControl volumeCtrl = null;

    try
    {
      is     = getClass().getResourceAsStream(resource);
      // Each step here can fail and the exception is swallowed. The result is null if the stream
      // or player could not be made, or a player left at an earlier state if realize, prefetch or
      // the volume step failed. Volume 50 is the middle of VolumeControl's 0–100 scale.
      player = Manager.createPlayer(is, type);

      player.realize();
      player.prefetch();

      volumeCtrl =
      (VolumeControl)(
        player.getControl("VolumeControl")
      );

      volumeCtrl.setLevel(50);
    }

    catch(final Exception e){}

    return player;
  }


  public final void releaseAll()
  {
    releasePlayer(track1Player);
    releasePlayer(track2Player);
  }
}
