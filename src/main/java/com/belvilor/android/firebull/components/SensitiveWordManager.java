/*
 * Loads a JSON word list, from a downloaded file in app storage when one exists or else from a
 * bundled asset, into a keyword list, grouped replacement strings and a nickname list, and answers
 * substring checks against them. A check that finds its list empty starts a reload on a new thread
 * and waits at most 100 ms for it. refreshSensitiveWordFile downloads a new file and then calls
 * release, which drops the singleton and its lists. The next getInstance therefore starts from
 * scratch and reads the new file.
 */
package com.belvilor.android.firebull.components;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensitiveWordManager {
    public static final int INIT_NICKNAME = 1;
    public static final int INIT_KEYWORD = 2;
    public List<String> keywordList;
    /**
     * Groups of replacement strings. replaceSensitiveWord picks from the group at index n-1 for a
     * matched word of n characters, so the group order follows the key iteration order of the
     * loaded JSON object.
     */
    public List<List<String>> replaceWords;
    public List<String> nickNameKeyWordList;
    public static SensitiveWordManager mInstance;
    /**
     * Set at the start of init, even if loading then fails, and cleared by release. It makes
     * initSensitiveWords run only once per instance.
     */
    public boolean isInited;

    /**
     * Lazily creates the shared instance. Because release sets it back to null, a later call
     * builds a new, empty manager.
     */
    public synchronized static SensitiveWordManager getInstance() {
        if (mInstance == null) {
            mInstance = new SensitiveWordManager();
        }
        return mInstance;
    }

    /**
     * 重新初始化
     */
    private void reInitWord(final int type) {
        // Runs init on its own thread and waits up to 100 ms. If loading takes longer, the caller
        // goes on with the list as it is, usually still empty, while the thread keeps filling it
        // in the background.
        try {
            Thread reinitThread = new Thread(() -> init(type));
            reinitThread.start();
            reinitThread.join(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void init(int type) {
        isInited = true;
        // A previously downloaded file takes priority over the bundled asset waqu_word_filter.txt.
        File sensitiveWordFile = new File(BullApplication.getInstance().getFilesDir().getAbsolutePath() + "/sensitive_word.txt");
        InputStream input = null;
        BufferedReader read = null;
        try {
            if (sensitiveWordFile.exists()) {
                input = new FileInputStream(sensitiveWordFile);
            } else {
                input = Application.getInstance().getAssets().open("waqu_word_filter.txt");
            }
            read = new BufferedReader(new InputStreamReader(input));
            String line;
            StringBuilder builder = new StringBuilder();
            // Lines are appended without separators, so the file must still parse as one JSON
            // object once the lines are joined.
            while ((line = read.readLine()) != null) {
                builder.append(line);
            }
            String result = builder.toString();
            if (StringUtil.isNotNull(result)) {
                // Only the list for the requested type is filled. The keyword type also fills the
                // replacement groups.
                if (INIT_KEYWORD == type) {
                    initKeywordList(result);
                } else if (INIT_NICKNAME == type) {
                    initNicknameList(result);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (read != null) {
                    read.close();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }

        }
    }

    /**
     * 初始化关键词列表
     */
    private void initKeywordList(String result) {
        // The keyword and replacement sections are parsed in separate try blocks, so a missing or
        // malformed section does not stop the other one from loading.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray sensitiveWordsArray = jsonObject.getJSONArray("forbidenlist");
            // An empty array leaves the previous keywords in place. Otherwise the list is cleared
            // and refilled wholesale.
            if (sensitiveWordsArray != null && sensitiveWordsArray.length() > 0) {
                if (keywordList == null) {
                    keywordList = new ArrayList<>();
                }
                keywordList.clear();
                for (int i = 0; i < sensitiveWordsArray.length(); i++) {
                    keywordList.add(sensitiveWordsArray.getString(i));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject replaceListObj = jsonObject.getJSONObject("repalcelist");
            if (replaceListObj != null) {
                Iterator<String> keys = replaceListObj.keys();
                // Existing groups are cleared only when the new object has entries. Each key's
                // array is then appended as one group, in key iteration order.
                if (replaceListObj.length() > 0) {
                    if (replaceWords == null) {
                        replaceWords = new ArrayList<>();
                    }
                    replaceWords.clear();
                }
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray wordsArray = replaceListObj.getJSONArray(key);
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < wordsArray.length(); i++) {
                        list.add(wordsArray.getString(i));
                    }
                    replaceWords.add(list);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 初始化昵称关键词列表
     */
    private void initNicknameList(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray sensitiveWordsArray = jsonObject.getJSONArray("nickname_forbidenlist");
            // As with keywords, an empty array keeps the old nickname words, and a non-empty one
            // replaces them entirely.
            if (sensitiveWordsArray != null && sensitiveWordsArray.length() > 0) {
                if (nickNameKeyWordList == null) {
                    nickNameKeyWordList = new ArrayList<>();
                }
                nickNameKeyWordList.clear();
                for (int i = 0; i < sensitiveWordsArray.length(); i++) {
                    nickNameKeyWordList.add(sensitiveWordsArray.getString(i));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 昵称是否包含非法字符
     */
    public boolean hasIllegalNickname(String nickName) {
        // A null list becomes an empty one so the emptiness check and the loop below work. An
        // empty list starts a reload before matching.
        if (nickNameKeyWordList == null) {
            nickNameKeyWordList = new ArrayList<>();
        }
        if (CommonUtil.isEmpty(nickNameKeyWordList)) {
            reInitWord(INIT_NICKNAME);
        }
        try {
            // Matching is a plain substring test, and the first word found anywhere in the
            // nickname returns true. When the list is non-empty, a null nickname throws inside the
            // try, which is logged and gives false.
            synchronized (SensitiveWordManager.class) {
                for (String word : nickNameKeyWordList) {
                    if (nickName.contains(word)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * 是否包含敏感词
     */
    public boolean hasSensitiveWord(String content) {
        if (keywordList == null) {
            keywordList = new ArrayList<>();
        }
        if (CommonUtil.isEmpty(keywordList)) {
            reInitWord(INIT_KEYWORD);
        }
        try {
            // The same substring test is applied to general content. For example, with "ab" in the
            // keyword list, "xaby" returns true.
            synchronized (SensitiveWordManager.class) {
                for (String word : keywordList) {
                    if (content.contains(word)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * Fresh empty lists are installed before the background load, and only the keyword type is
     * loaded here. The nickname list fills on the first hasIllegalNickname call.
     */
    public void initSensitiveWords() {
        if (isInited) {
            return;
        }
        keywordList = new ArrayList<>();
        replaceWords = new ArrayList<>();
        nickNameKeyWordList = new ArrayList<>();
        PoolManager.executeTask(() -> init(INIT_KEYWORD));
    }

    /**
     * 获取敏感词
     * 并写入到文件中
     */
    public void refreshSensitiveWordFile() {
        String fileName = BullApplication.getInstance().getFilesDir().getAbsolutePath() + "/sensitive_word.txt";
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // Fetches the full word list with a 5-second connect timeout. A response other than
            // HTTP 200 writes nothing.
            URL url = new URL(WaquAPI.getInstance().FORBIDEN_WORD);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.setUseCaches(false);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();

                File file = new File(fileName);
                File tmpFile = new File(fileName + ".tmp");
                // The download goes to a temporary file first; the old file is replaced only after
                // the whole body has been written.
                fos = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                // Set to null after closing so the finally block does not close the stream a
                // second time.
                fos = null;
                // Deleting the old file first leaves the target path free for the rename.
                if (file.exists()) {
                    file.delete();
                }
                tmpFile.renameTo(file);

            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Runs whether or not the download succeeded. It drops the singleton and its lists, so
            // the next getInstance reloads, from the new file when one was saved.
            release();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Afterwards, code still holding this object sees null lists. The check methods recreate them
     * as empty and trigger a reload, and isInited being false lets initSensitiveWords run again.
     */
    public void release() {
        clearIllegalNickName();
        clearSensitiveWord();
        mInstance = null;
        isInited = false;
    }

    private void clearIllegalNickName() {
        if (nickNameKeyWordList != null) {
            nickNameKeyWordList.clear();
            nickNameKeyWordList = null;
        }
    }

    private void clearSensitiveWord() {
        if (keywordList != null) {
            keywordList.clear();
            keywordList = null;
        }
        if (replaceWords != null) {
            replaceWords.clear();
            replaceWords = null;
        }
    }

    /**
     * 替换敏感词
     */
    public String replaceSensitiveWord(String content) {
        if (CommonUtil.isEmpty(keywordList)) {
            // 如果列表数据为空，重新初始化
            reInitWord(INIT_KEYWORD);
        }
        // The content is not edited word by word. On a match, the whole text becomes one randomly
        // chosen replacement; with no match, the content is returned unchanged.
        String shorterText = content;
        try {
            for (String word : keywordList) {
                if (content.contains(word)) {
                    // Example: a matched word of 3 characters gives index 2, and if only two
                    // groups were loaded, the content is returned as is. Only the first matching
                    // keyword counts, because of the break below.
                    int wordLength = word.length() - 1;
                    if (wordLength >= replaceWords.size()) {
                        return content;
                    }
                    List<String> keyListForReplace = replaceWords.get(wordLength);

                    Random random = new Random();
                    // An empty group makes nextInt throw. The catch logs it, and the original
                    // content is returned.
                    shorterText = keyListForReplace.get(random.nextInt(keyListForReplace.size()));
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return shorterText;
    }
}
