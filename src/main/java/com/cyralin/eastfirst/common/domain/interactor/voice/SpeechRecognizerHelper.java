/*
 * Wraps a cloud speech recognizer. startRecognition creates the SDK utility and the recognizer
 * once, configures them, and starts a session whose raw audio is saved to a freshly named file;
 * stopListening and destroy end the session. parseJsonResult turns each partial JSON result into
 * text, and accumulateResult merges it into the results map, which startRecognition empties at the
 * start of every session. audioPath is static, so all instances and every call to
 * generateAudioFileName share and overwrite the same path.
 */
package com.cyralin.eastfirst.common.domain.interactor.voice;

import android.content.Context;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.config.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechRecognizerHelper {

    /**
     * 音频保存路径
     */
    public static String audioPath = Environment.getExternalStorageDirectory() + "/msc/iat.wav";
    private SpeechRecognizer recognizer;
    /**
     * Keyed by each result's "sn" value. The LinkedHashMap keeps first-insertion order, so joining
     * its values rebuilds the sentence in the order the pieces first arrived.
     */
    private HashMap<String, String> results = new LinkedHashMap<String, String>();
    private static Random random = new Random(1000L);

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
            Logger.log("SpeechRecognizer init() code = " + i);
        }
    };

    public HashMap<String, String> getResults() {
        return results;
    }

    public static void configureParams(SpeechRecognizer recognizer) {
        // Clearing "params" first resets any earlier combined parameter string before the
        // individual keys below are applied.
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");
        // 设置语言
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        // 设置语音前端点
        recognizer.setParameter("vad_bos", "8000");
        // 设置语音后端点
        recognizer.setParameter("vad_eos", "4000");
        // 设置标点符号
        recognizer.setParameter("asr_ptt", "1");
        // 设置音频格式
        recognizer.setParameter("audio_format", "pcm");
        // 配置语音采样频率
        recognizer.setParameter("sample_rate", "8000");
        // A new file name is generated here so the recording path is set before the first session.
        // startRecognition then calls updateAudioPath, which generates another one.
        generateAudioFileName();
        recognizer.setParameter("asr_audio_path", audioPath);
    }

    public static void updateAudioPath(SpeechRecognizer recognizer){
        generateAudioFileName();
        recognizer.setParameter("asr_audio_path", audioPath);
    }

    /**
     * 删除旧的多余pcm文件
     * @param path 文件路径
     */
    private static void deleteOldPcmFiles(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        // Only names ending in "pcm" are removed, so the default .wav path is left alone. If
        // listing the directory fails, the exception reaches generateAudioFileName, which logs it
        // and still builds the new name.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.getName().endsWith("pcm")) {
                file.delete();
            }
        }
    }

    /**
     * 生成语音识别文件名，并更新音频保存路径
     * @return 文件名
     */
    private static String generateAudioFileName() {
        String dir = Environment.getExternalStorageDirectory() + "/msc/";
        try {
            deleteOldPcmFiles(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timeFt = "yyyyMMdd";
        SimpleDateFormat timeSt = new SimpleDateFormat(
                timeFt);
        String timeString = timeSt.format(Calendar.getInstance().getTime());
        long millisecond = System.currentTimeMillis();
        random.nextInt();
        // The name is the date as yyyyMMdd, an underscore, then a hash of the current time in
        // milliseconds. Older .pcm files were deleted just above, so each new recording replaces
        // the last one instead of piling up.
        String fileName = timeString + "_" + DeviceUtils.hash(millisecond+"");
        audioPath = dir + fileName + ".pcm";
        return fileName;
    }

    public static String parseJsonResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            // Each "ws" entry is one word slot, and only the first candidate in its "cw" array is
            // used. For example, {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} yields "你好". On
            // malformed JSON, the text collected before the failure is returned, which may be
            // empty.
            JSONArray ws = (new JSONObject(tokener)).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                JSONArray items = ws.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    public static String accumulateResult(RecognizerResult results, HashMap<String,String> map) {
        String text = parseJsonResult(results.getResultString());
        String sn = null;
        try {
            // A result without "sn" gives an empty key through optString, and unparsable JSON
            // leaves sn null. Either way the text is still stored under that key.
            sn = new JSONObject(results.getResultString()).optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Putting an existing sn replaces its text but keeps its original position. For example,
        // sn 1 "今天" followed by sn 2 "天气" returns "今天天气".
        map.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for(String key : map.keySet()){
            resultBuffer.append(map.get(key));
        }
        return resultBuffer.toString();
    }

    /**
     * Returns the code from startListening, and VoiceRecognizer treats any non-zero value as a
     * failure to start. Results from the previous session are cleared first.
     */
    public int startRecognition(Context context, RecognizerListener listener) {
        results.clear();
        if (recognizer == null) {
            // The app id depends on AppConfig.appTypeId. Other types pass "appid" with no value.
            String str = "appid";
            if ("DFTT".equals(AppConfig.appTypeId)){
                str += "=YOUR_DFTT_APP_ID";
            } else if ("TTKB".equals(AppConfig.appTypeId)){
                str += "=YOUR_TTKB_APP_ID";
            }
            // The utility must exist before createRecognizer, and both are made only on the first
            // call. Later calls reuse the recognizer and only cancel any session still running.
            SpeechUtility.createUtility(context, str);
            recognizer = SpeechRecognizer.createRecognizer(context, initListener);
            configureParams(recognizer);
        } else {
            recognizer.cancel();
        }
        // Runs on every start, including the first, so each session records to its own new path
        // and old .pcm files are purged.
        updateAudioPath(recognizer);
        return recognizer.startListening(listener);
    }

    public void destroy() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    public void stopListening(){
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }
}
