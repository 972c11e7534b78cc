/*
 * Sends text to a remote speech synthesis HTTP endpoint and streams the returned 16000 Hz WAV
 * audio into a callback. synthesize posts the request, skips the 44-byte header and collects the
 * body in byteArrayChunks, while totalSize tracks their combined length. After each read,
 * processThucalo forwards a block once enough has built up, and a final forced call flushes the
 * rest before callback.done. The chunk list and the counter are per-instance state, guarded by the
 * synchronized synthesize and reset in its finally block.
 */
package app.tts;

import android.text.TextUtils;

import com.elvator.phoneapp.speakmanager.AbstractSynthesisCallback;
import com.elvator.support.Log;
import com.elvator.support.tts.NaverTTSChecker;
import com.iflytek.tts.TtsService.Tts;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NaverTtsStream {
    private HttpURLConnection urlcon;
    private List<byte[]> byteArrayChunks = new ArrayList<byte[]>();
    private int totalSize = 0;

    private void processThucalo(AbstractSynthesisCallback callback, float volume, boolean allChunks)
    {
        // Without allChunks, nothing is sent until more than 64000 bytes are buffered, and the
        // amount sent is cut to a multiple of 32000: with 65024 bytes buffered, 64000 go out and
        // 1024 are kept as a single new chunk.
        if( totalSize > (allChunks ? 0 : 16000 * 4) ) {
            byte[] bytes = new byte[totalSize];
            int nPos = 0;
            for(byte[] b: byteArrayChunks) {
                System.arraycopy(b, 0, bytes, nPos, b.length);
                nPos += b.length;
            }
            nPos = allChunks ? totalSize : totalSize - totalSize%(16000*2);
            byte[] buffer = bytes;
            int nLength = nPos;

            if( callback.isForOther() ) {
                Tts.Dmsns1(callback, buffer, nLength, volume, 16000, 2, 1);
            } else {
                Tts.Dmsns(callback, buffer, nLength, volume, 16000, 2, 1);
            }

            byteArrayChunks.clear();
            totalSize -= nPos;
            if( totalSize > 0 ) {
                byte[] remainData = new byte[totalSize];
                System.arraycopy(bytes, nPos, remainData, 0, totalSize);
                byteArrayChunks.add(remainData);
            }
        }
    }

    /**
     * Not synchronized, so another thread can call it to drop the connection of a synthesize in
     * progress; before the first synthesize urlcon is null, and the resulting exception is only
     * printed.
     */
    public void disconnect() {
        try {
            urlcon.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void synthesize(String text, String speaker, int speed, float volume, int semitone, int pitch,
                                        int emotion, int emotionStrength, AbstractSynthesisCallback callback) {
        if( TextUtils.isEmpty(text) ) {
            return;
        }
        try {
            if( !NaverTTSChecker.getInstance().check() ) {
                return;
            }
            String _text = URLEncoder.encode(text,"UTF-8");


            // A system property can replace the default base address, which must end with a slash
            // because the path is appended directly.
            String apiURL = System.getProperty("com.elvator.navertts.server", "https://naveropenapi.apigw.ntruss.com/") + "tts-premium/v1/tts";
            URL url = new URL(apiURL);
            urlcon = (HttpURLConnection)url.openConnection();
            urlcon.setRequestMethod("POST");

            urlcon.setRequestProperty("X-NCP-APIGW-API-KEY-ID", "YOUR_NCP_API_KEY_ID");
            urlcon.setRequestProperty("X-NCP-APIGW-API-KEY", "YOUR_NCP_API_KEY");

            // The request's volume field carries semitone, while the float volume is used only
            // when handing audio to Tts.
            String postParams = "speaker="+speaker+"&volume="+semitone+"&speed="+speed+"&pitch="+pitch+"&emotion="+emotion+"&emotion-strength="+emotionStrength+"&sampling-rate=16000&format=wav&text=" + _text; //원하는 음색 파라미터 삽입


            // post request
            urlcon.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlcon.getOutputStream());
            wr.writeBytes(postParams);
            wr.flush();
            wr.close();

            int responseCode = urlcon.getResponseCode();

            if(responseCode==200) { // 정상 호출
                InputStream is = urlcon.getInputStream();

                byte[] header = new byte[44];
                // The header bytes are read and dropped, so only the data after them reaches
                // processThucalo.
                is.read(header);

                int read = 0;
                byte[] bytes = new byte[1024];
                while ((read = is.read(bytes)) != -1) {
                    byte[] bytes_ = new byte[read];
                    System.arraycopy(bytes, 0, bytes_, 0, read);
                    totalSize += bytes_.length;
                    byteArrayChunks.add(bytes_);
                    processThucalo(callback, volume, false);
                }
                processThucalo(callback, volume, true);
                is.close();
                callback.done();
            } else {  // 오류 발생

                BufferedReader br;
                br = new BufferedReader(new InputStreamReader(urlcon.getErrorStream()));
                String inputLine;

                StringBuffer buffer = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    buffer.append(inputLine);
                }
                br.close();
                Log.e("Util_","eeee========:" + buffer);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing here drops any audio still buffered after an exception, so the next call
            // starts from an empty buffer.
            byteArrayChunks.clear();
            totalSize = 0;
        }
    }

}
