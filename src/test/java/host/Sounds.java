/*
 * Gives the media player shadow a real duration for readable audio. Each source is opened, either
 * as a plain file when its address has no scheme, through the content resolver when it does, or
 * from a file descriptor at its offset. Its header is parsed with javax.sound.sampled, and the
 * audio length is registered as media info before the shadow records the source. A source that
 * can't be parsed gets no media info, and setting it then fails.
 */
package host;

import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A phone's media player: a sound it is given (a file, a path, a content or resource address, or
 * part of an open file) has the length of its audio, so it prepares, plays that long and completes.
 * Setting a source that is no sound it can read fails.
 */
@Implements(MediaPlayer.class)
public class Sounds extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource source) {
        // The data source's key string serves as the address; a plain path has no scheme and is
        // read from the file system.
        String address = ReflectionHelpers.getField(source, "dataSource");
        Uri uri = Uri.parse(address);
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(address)
                : RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            length(source, in);
        } catch (Exception notASound) {
            // no media info: setting it fails, as for a source a phone cannot play
        }
        // Called even when parsing failed, so the shadow's own handling of a source without media
        // info applies.
        super.doSetDataSource(source);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        DataSource source = DataSource.toDataSource(fd, offset, length);
        try {
            // the caller keeps and closes the file: it is read at offset, not closed here
            length(source, java.nio.channels.Channels.newInputStream(new FileInputStream(fd).getChannel().position(offset)));
        } catch (Exception notASound) {
            // no media info, as above
        }
        super.setDataSource(fd, offset, length);
    }

    /** The source's media info: the length of the audio that in holds. */
    private static void length(DataSource source, InputStream in) throws Exception {
        // Buffering gives the audio reader the mark and reset it needs while probing the format.
        javax.sound.sampled.AudioFileFormat format = javax.sound.sampled.AudioSystem.getAudioFileFormat(new BufferedInputStream(in));
        // A negative frame length means the header gives no length, and that is treated as
        // unreadable.
        if (format.getFrameLength() < 0) throw new IOException("no length");
        // The duration in ms is frames × 1000 / frame rate, computed as a long before the int
        // cast; for example, 22050 frames at 44100 Hz give 500 ms. The 0 means prepare takes no
        // delay.
        addMediaInfo(source, new MediaInfo((int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate()), 0));
    }
}
