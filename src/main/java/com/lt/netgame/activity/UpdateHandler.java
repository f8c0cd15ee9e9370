/*
 * Drives the game launcher's startup pipeline as a chain of messages on one shared Handler, with
 * each stage posting the next stage's code when it finishes. The usual path is init (network and
 * storage check), optional asset unpacking, native library check, server update query, then either
 * an update download plus unzip or patch, or a resource completeness check, ending in game launch.
 * Slow work runs on short-lived threads or in async HTTP callbacks, and those post results back
 * through postMsg so that all UI refreshes on the Update activity happen in handleMessage.
 * ApkInfo, DownInfo and numberFormat are process-wide state read and written across stages.
 */
package com.lt.netgame.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.lt.netgame.NetGameApp;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.DeviceInfo;
import com.lt.netgame.util.DownInfo;
import com.lt.netgame.util.FileUtil;
import com.lt.netgame.util.HttpUtil;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.PluginUtil;
import com.lt.netgame.util.UpdatePatcher;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.Norvofen;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏引导类接口，负责各个接口间的调度，刷新UI
 */
public class UpdateHandler extends Handler {
    /**
     * Top-level codes whose detail is carried as the first int in the message bundle: MSG_ERROR
     * goes to notifyError and MSG_RETRY to notifyRetry, each with a sub-code from the groups
     * below.
     */
    public static final int MSG_ERROR = 100;
    public static final int MSG_RETRY = 200;
    public static final int MSG_REFRESH = 300;

    /**
     * Sub-codes for MSG_ERROR (10x, plus 111) and for MSG_RETRY (2xx), passed as
     * handlerInfoIntArray[0] and forwarded unchanged to the Update activity.
     */
    public static final int MSG_ERROR_SD_ERROR = 101;
    public static final int MSG_ERROR_UNZIP_APK = 102;
    public static final int MSG_ERROR_DEFAULT = 111;
    public static final int MSG_RETRY_DOWN_WARNNING = 201;
    public static final int MSG_RETRY_CHECKUPDATE_ERROR = 202;
    public static final int MSG_RETRY_NET_ERROR = 203;
    public static final int MSG_RETRY_INSTALL_APK = 204;
    public static final int MSG_RETRY_UPDATEDOWN_ERROR = 205;
    public static final int MSG_RETRY_UPDATEUNZIP_ERROR = 206;
    public static final int MSG_RETRY_DOWN_MISS_FAIL = 207;
    public static final int MSG_RETRY_DOWN_INDEX_FAIL = 208;
    public static final int MSG_RETRY_DOWN_PART_FAIL = 209;
    public static final int MSG_RETRY_UNZIP_PART = 210;
    public static final int MSG_RETRY_TIP_APK_UPADTE = 211;
    public static final int MSG_RETRY_UPDATEDOWN_APK_SD_ERROR = 212;
    /**
     * Unlike the 1xx and 2xx groups, these 30x values are used directly as msg.what, and
     * handleMessage routes each one to a matching refresh method on Update.
     */
    public static final int MSG_REFRESH_NET_LOCK = 301;
    public static final int MSG_REFRESH_UPDATE_TEXT = 302;
    public static final int MSG_REFRESH_UPDATE_PROGRESS_BAR = 303;
    public static final int MSG_REFRESH_APP_TOAST = 304;
    public static final int MSG_REFRESH_UPDATE_VERSION_TEXT = 305;
    /**
     * 初始化：检查网络和存储路径
     */
    public static final int MSG_INIT = 1000;
    /**
     * 解压APK包
     */
    public static final int MSG_UNZIP_APK = 2000;
    /**
     * 执行更新
     */
    public static final int MSG_UPDATE = 3000;
    /**
     * 下载更新包
     */
    public static final int MSG_UPDATE_DOWN = 3001;
    /**
     * 解压更新包
     */
    public static final int MSG_UPDATE_UNZIP = 3002;
    /**
     * 游戏完整性检查
     */
    public static final int MSG_COMP_INIT = 4000;
    /**
     * 游戏完整性检查：下载索引文件init
     */
    public static final int MSG_COMP_DOWN_INDEX = 4001;
    /**
     * 游戏完整性检查：校验列表init
     */
    public static final int MSG_COMP_CHECK_LIST = 4002;
    /**
     * 游戏完整性检查：下载补漏包init
     */
    public static final int MSG_COMP_DOWN_MISS = 4003;
    /**
     * 游戏启动
     */
    public static final int MSG_START_GAME = 5000;
    /**
     * 分包：下载子包init
     */
    public static final int MSG_DOWN_PART = 6000;
    /**
     * 分包：解压子包init
     */
    public static final int MSG_UNZIP_PART = 6001;

    /**
     * Stage that makes sure the native "Game" library is extracted and current before the update
     * query; it is reached from init or after asset unpacking.
     */
    public static final int MSG_CHECK_SO = 7000;

    private static final String TAG = "NetGame UpdateHandler";
    /**
     * Single shared handler created lazily by getInstance; every stage posts to it.
     */
    private static UpdateHandler instance = null;
    /**
     * Shared by all progress callbacks, each of which reconfigures it before formatting, so the
     * digit settings from one download do not leak into another's text.
     */
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Downloads the resource index file into a ".lttmp" temp file and renames it to the index path
     * only on success. A failed or partial download therefore never leaves a half-written index
     * for doCheckCompList to parse.
     */
    private void doCheckCompDownIndex() {
        File tmpSource = new File(ApkInfo.getInstance().getExtendDownPath() + "index.res" + ".lttmp");
        // The callback overrides below run when the async HTTP library reports progress, success
        // or failure for this one download.
        RangeFileAsyncHttpResponseHandler downIndexHandle = new RangeFileAsyncHttpResponseHandler(
                tmpSource) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                // A failure posts a retry prompt and stops; the index stage is re-entered only if
                // the user retries.
                postMsg(MSG_RETRY, MSG_RETRY_DOWN_INDEX_FAIL);
            }

            @Override
            public void onProgress(int soFarFile, int totalFile) {
                super.onProgress(soFarFile, totalFile);
                // Example: totalFile 2560000 bytes gives totalKB 2500.0, so digist is 4 and the
                // done count is padded to four integer digits. At soFarFile 512000 the text reads
                // "0500.00KB/2500.00KB " and the bar gets 20.
                double totalKB = totalFile / 1024f;
                // Digit count of the whole-KB total, used as the minimum integer width so both
                // numbers keep the same width while the count grows.
                int digist = String.valueOf((int) totalKB).length();
                numberFormat.setGroupingUsed(false);
                numberFormat.setMinimumIntegerDigits(digist);
                numberFormat.setMinimumFractionDigits(2);
                numberFormat.setMaximumFractionDigits(2);
                String tips = "";
                tips += numberFormat.format((soFarFile / 1024f));
                tips += "KB/";
                tips += numberFormat.format(totalKB);
                tips += "KB ";
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_index, tips);
                // Percentage from 0 to 100; when the server gives no positive total the value
                // falls back to 0, which also avoids dividing by zero.
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                        (int) (totalFile > 0 ? (soFarFile * 1.0 / totalFile) * 100 : 0));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                String newIndexFile = ApkInfo.getInstance().getUpdateFileIndex();
                // The temp file becomes the real index only here, so the existence check in
                // doCheckCompInit means a complete download has finished.
                FileUtil.rename(file.getPath(), newIndexFile);
                postMsg(MSG_COMP_CHECK_LIST, null);
            }
        };
        // The index is fetched from the same base URL that the update query stored with
        // setDownURL.
        HttpUtil.downFile(ApkInfo.getInstance().getDownURL()
                + "index.res", downIndexHandle, true);
    }

    /**
     * Re-downloads each resource file reported missing by doCheckCompList into the extend resource
     * path, then launches the game. With a null or empty list it launches at once.
     */
    private void doCheckCompDownMiss(String... lostFiles) {
        if (lostFiles != null && lostFiles.length != 0) {//有文件丢失
            // Names still outstanding: each success removes its name, so a failure can offer a
            // retry for only the files not yet fetched.
            final ArrayList<String> tmpList = new ArrayList<String>();
            for (String lostFile : lostFiles) {
                tmpList.add(lostFile);
            }
            // The download loop runs off the handler thread; its callbacks read the loop's index,
            // count and gotFial fields.
            new Thread(new Runnable() {
                int index = 0;
                int count = lostFiles.length;
                // Set by a failure callback so the loop starts no further downloads after the
                // retry prompt has been posted.
                boolean gotFial = false;

                @Override
                public void run() {
                    while (index < count && !gotFial) {
                        String tmpPath = ApkInfo.getInstance().getExtendDownPath()
                                + lostFiles[index] + ".lttmp";
                        File tmpSource = new File(tmpPath);
                        // Missing files may sit in subdirectories, so the parent directories of
                        // the temp path are created before the download writes to it.
                        FileUtil.checkDirExists(tmpPath, true);
                        RangeFileAsyncHttpResponseHandler downMissHandle = new RangeFileAsyncHttpResponseHandler(
                                tmpSource) {
                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable, File file) {
                                // Copies the remaining names into an array so the retry message
                                // carries exactly what is left to fetch.
                                String[] targets = new String[tmpList.size()];
                                for (int i = 0; i < tmpList.size(); i++) {
                                    targets[i] = tmpList.get(i);
                                }
                                postMsg(MSG_RETRY, MSG_RETRY_DOWN_MISS_FAIL, targets);
                                gotFial = true;
                            }

                            @Override
                            public void onProgress(int soFarFile, int totalFile) {
                                super.onProgress(soFarFile, totalFile);
                                String tips = "";
                                // Prefix such as "3/10-" shows which file of the batch is
                                // downloading, followed by its name without the ".lttmp" suffix.
                                tips += (index + 1) + "/" + count + "-";
                                tips += getTargetFile().getName().replace(".lttmp", " ");
                                double totalKB = totalFile / 1024f;
                                int digist = String.valueOf((int) totalKB).length();
                                numberFormat.setGroupingUsed(false);
                                numberFormat.setMinimumIntegerDigits(digist);
                                numberFormat.setMinimumFractionDigits(2);
                                numberFormat.setMaximumFractionDigits(2);
                                tips += numberFormat.format(soFarFile / 1024f);
                                tips += "KB/";
                                tips += numberFormat.format(totalKB);
                                tips += "KB ";
                                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_miss, tips);
                                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                                        (int) (totalFile > 0 ? (soFarFile * 1.0 / totalFile) * 100
                                                : 0));
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, File file) {
                                // The name is looked up by the current index, which must still
                                // point at this download's entry when the callback runs.
                                String lostFile = lostFiles[index];
                                tmpList.remove(lostFile);
                                String resFile = ApkInfo.getInstance()
                                        .getExtendResPath() + lostFile;
                                // The finished temp file is moved to its final place under the
                                // resource path, which is where doCheckCompList looks for it.
                                FileUtil.rename(file.getPath(), resFile);
                                // Only the callback that sees the last index posts the launch, so
                                // the game starts once the final file of the batch has been
                                // placed.
                                if (index == count - 1) {
                                    postMsg(MSG_START_GAME, null);
                                }
                            }
                        };
                        String url = ApkInfo.getInstance().getDownURL()
                                + lostFiles[index];
                        HttpUtil.downFile(url, downMissHandle, false);
                        // Advances to the next missing file; the loop ends when every name has
                        // been handled or a failure has set gotFial.
                        index++;
                    }
                }
            }).start();
        } else {
            // Nothing is missing, so the game can be launched directly.
            postMsg(MSG_START_GAME, null);
        }

    }

    /**
     * Entry point of the completeness check. When the server has turned checking off
     * (setOpenResCmpCheck in doGetUpdateInfo), it skips straight to launch. Otherwise it parses an
     * index that is already saved, or downloads one first.
     */
    private void doCheckCompInit() {
        if (ApkInfo.getInstance().isOpenResCmpCheck()) {
            //完整性检查
            if (!FileUtil
                    .checkFileExists(ApkInfo.getInstance().getUpdateFileIndex(), false)) {
                postMsg(MSG_COMP_DOWN_INDEX, null);
            } else {
                postMsg(MSG_COMP_CHECK_LIST, null);
            }
        } else {
            //启动游戏
            postMsg(MSG_START_GAME, null);
        }

    }

    /**
     * Parses the binary index on a worker thread and collects every file of the installed resource
     * parts that is absent on disk. It then posts either the list of missing files or a launch.
     */
    private void doCheckCompList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Here "true" means the index was read to the end, so a read or open failure falls
                // through to downloading a fresh index.
                boolean startGame = false;
                try (DataInputStream in = new DataInputStream(new FileInputStream(
                            ApkInfo.getInstance().getUpdateFileIndex()))) {
                    ArrayList<String> part = ApkInfo.getInstance().getResParts();
                    ArrayList<String> lostFiles = new ArrayList<String>();
                    // Index layout in big-endian DataInput form: a short part count, then for each
                    // part a short id, a short file count and a long byte length, followed by that
                    // many UTF-encoded file names.
                    int partCount = in.readShort();
                    for (int i = 0; i < partCount; i++) {
                        int partID = in.readShort();
                        int fileCount = in.readShort();
                        long fileSize = in.readLong();
                        // Part ids are matched as strings against getResParts; for example "2" in
                        // the list selects part 2.
                        if (part.indexOf(String.valueOf(partID)) == -1) {
                            // A part that is not installed is skipped by its declared byte length,
                            // so its names are never read or checked.
                            in.skip(fileSize);
                        } else {
                            for (int j = 0; j < fileCount; j++) {
                                // Each name is relative to the extend resource path; the same
                                // relative name is later appended to the download URL.
                                String fileName = in.readUTF();
                                String resPath = ApkInfo.getInstance()
                                        .getExtendResPath() + fileName;
                                if (!FileUtil
                                        .checkFileExists(resPath, false)) {
                                    lostFiles.add(fileName);
                                }
                            }
                        }
                    }
                    // The missing names go out as the string payload of MSG_COMP_DOWN_MISS, which
                    // handleMessage passes to doCheckCompDownMiss.
                    if (lostFiles.size() > 0) {
                        String[] lostFilesArr = new String[lostFiles.size()];
                        for (int j = 0; j < lostFiles.size(); j++) {
                            lostFilesArr[j] = lostFiles.get(j);
                        }
                        postMsg(MSG_COMP_DOWN_MISS, null, lostFilesArr);
                    } else {
                        postMsg(MSG_START_GAME, null);
                    }
                    // Only reached after every part has been read without an exception.
                    startGame = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A missing or corrupt index leads to a fresh download, which then comes back to
                // this check through MSG_COMP_CHECK_LIST.
                if (!startGame) {
                    postMsg(MSG_COMP_DOWN_INDEX, null);
                }
            }
        }).start();
    }

    /**
     * First stage, run on a worker thread: with no network it asks for a retry; otherwise
     * checkExtendPath must return "OK" before cleanup and the choice of next stage.
     */
    private void doCheckInit() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (DeviceInfo.getNetWorkType() == DeviceInfo.NETWORKTYPE_INVALID) {
                    postMsg(MSG_RETRY, MSG_RETRY_NET_ERROR);
                } else {
                    String result = ApkInfo.getInstance()
                            .checkExtendPath();
                    // Any result other than "OK" is passed as the text of the SD error.
                    if ("OK".equals(result)) {
                        // Old update leftovers are cleared before unpacking or checking.
                        ApkInfo.getInstance().checkDelOldUpdate();
                        // Assets are unpacked only when ApkInfo says so; either way the flow goes
                        // on to the native library check.
                        if (ApkInfo.getInstance().isNeedUnzipAPK()) {
                            postMsg(MSG_UNZIP_APK, null);
                        } else {
                            postMsg(MSG_CHECK_SO, null);
                        }
                    } else {
                        postMsg(MSG_ERROR, MSG_ERROR_SD_ERROR, result);
                    }
                }

            }
        }).start();
    }

    /**
     * When Game.getInstance(1) is non-null it goes straight to launch. Otherwise it extracts the
     * "Game" library from the APK when it is absent or older than the APK's copy, then goes on to
     * the update query.
     */
    private void doCheckSO() {
        if (Game.getInstance(1) != null) {
            //已更新so
            postMsg(MSG_START_GAME, null);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Both versions are stored as strings and compared as shorts; for example, APK
                    // version 3 against stored version 2 triggers extraction.
                    short soVerInApk = Short.valueOf(ApkInfo.getInstance().getNativeVerInAPK());
                    short soVerInData = Short.valueOf(ApkInfo.getInstance().getNativeVersion());
                    boolean existSO = FileUtil.checkNativeExists("Game");
                    if (!existSO || soVerInApk > soVerInData) {//不存在于指定文件夹或版本号不一致
                        try {
                            // Extraction writes into the extend lib path; on success the stored
                            // native version is set to the APK's so the next run skips this step.
                            FileUtil.unzipSO("Game", ApkInfo.getInstance().getExtendLibPath());
                            ApkInfo.getInstance().setNativeVer(soVerInApk + "");
                            postMsg(MSG_UPDATE, null);
                        } catch (IOException e) {
                            postMsg(MSG_ERROR, MSG_ERROR_DEFAULT);
                        }
                    } else {
                        postMsg(MSG_UPDATE, null);
                    }

                }
            }).start();
        }

    }

    /**
     * Fetches one split resource part unless its zip has already been saved, then hands target and
     * zip path to the part unzip stage.
     */
    private void doDownPart(final String target, String fileNmae, String url) {
        String savePath = ApkInfo.getInstance().getExtendDownPath()
                + fileNmae;
        // A zip left by an earlier run whose unzip did not finish is reused without downloading
        // again.
        if (FileUtil.checkFileExists(savePath, false)) {
            postMsg(MSG_UNZIP_PART, null, target, savePath);
        } else {
            File tmpSource = new File(ApkInfo.getInstance().getExtendDownPath()
                    + fileNmae + ".lttmp");
            RangeFileAsyncHttpResponseHandler downPartHandler = new RangeFileAsyncHttpResponseHandler(
                    tmpSource) {
                @Override
                public void onProgress(int soFarFile, int totalFile) {
                    super.onProgress(soFarFile, totalFile);
                    double totalKB = totalFile / 1024f;
                    int digist = String.valueOf((int) totalKB).length();
                    numberFormat.setGroupingUsed(false);
                    numberFormat.setMinimumIntegerDigits(digist);
                    numberFormat.setMinimumFractionDigits(2);
                    numberFormat.setMaximumFractionDigits(2);
                    String tips = "";
                    tips += numberFormat.format(soFarFile / 1024f);
                    tips += "KB/";
                    tips += numberFormat.format(totalKB);
                    tips += "KB ";
                    postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_part, tips);
                    postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                            (int) ((totalFile > 0 ? (soFarFile * 1.0 / totalFile) * 100
                                    : 0)));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      File zipTarget) {
                    // The temp file is renamed to the final zip name only when the download
                    // completes, so the existence check above means the file is complete.
                    FileUtil.rename(zipTarget.getPath(), savePath);
                    postMsg(MSG_UNZIP_PART, null, target, savePath);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, File file) {
                    LTLog.e(TAG, throwable.getMessage());
                    // Retry payload keeps the same three strings that MSG_DOWN_PART expects, so a
                    // retry can re-run this method unchanged.
                    postMsg(MSG_RETRY, MSG_RETRY_DOWN_PART_FAIL, target, fileNmae, url);
                }
            };
            HttpUtil.downFile(url, downPartHandler, true);
        }
    }

    /**
     * Downloads the file described by DownInfo (resource zip, APK, APK patch, native library or
     * native patch). A file already present is not fetched again, and either way processing goes
     * on in doDownUpdateOk.
     */
    private void doDownUpdate() {
        byte type = DownInfo.getInstance().getDownType();
        String path = ApkInfo.getInstance().getExtendDownPath();
        // When resources live in internal storage, APK downloads are redirected to external
        // storage under the game's package folder; this branch applies only to the two APK types.
        if (ApkInfo.ResMode.RES_IN_ROM == ApkInfo.getResMode() && (type == DownInfo.DOWN_APK || type == DownInfo.DOWN_APKPATCH)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + ApkInfo.LT_GAME_PATH
                        + ApkInfo.getPackageName() + File.separator + ApkInfo.LT_GAME_DOWN_PATH;
                FileUtil.checkDirExists(path, true);
            } else {
                // External storage is needed for that redirect, so if it is not mounted the user
                // gets a retry prompt and nothing is downloaded.
                postMsg(MSG_RETRY, MSG_RETRY_UPDATEDOWN_APK_SD_ERROR);
                return;
            }
        }
        // Final copies for use inside the anonymous callbacks and runnables.
        final String extendDir = path;
        final String savePath = extendDir + DownInfo.getInstance().getFileName();
        // The final name exists only after a finished download, so an existing file is processed
        // at once.
        if (FileUtil.checkFileExists(savePath, false)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    doDownUpdateOk(extendDir, savePath);
                }
            }).start();
        } else {
            // The temp name comes from DownInfo and is kept apart from the final name until the
            // rename on success.
            File tmpSource = new File(extendDir + DownInfo.getInstance().getTempFileName());
            RangeFileAsyncHttpResponseHandler downUpdateHandler = new RangeFileAsyncHttpResponseHandler(
                    tmpSource) {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, File file) {
                    LTLog.e(TAG, throwable.getMessage());
                    postMsg(MSG_RETRY, MSG_RETRY_UPDATEDOWN_ERROR);
                }

                @Override
                public void onProgress(int soFarFile, int totalFile) {
                    super.onProgress(soFarFile, totalFile);
                    double totalKB = totalFile / 1024f;
                    int digist = String.valueOf((int) totalKB).length();
                    numberFormat.setGroupingUsed(false);
                    numberFormat.setMinimumIntegerDigits(digist);
                    numberFormat.setMinimumFractionDigits(2);
                    numberFormat.setMaximumFractionDigits(2);
                    String tips = "";
                    tips += numberFormat.format(soFarFile / 1024f);
                    tips += "KB/";
                    tips += numberFormat.format(totalKB);
                    tips += "KB ";
                    postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_zip, tips);
                    postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                            (int) (totalFile > 0 ? (soFarFile * 1.0 / totalFile) * 100 : 0));
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      File zipTarget) {
                    FileUtil.rename(zipTarget.getPath(), savePath);
                    // Patching and unzipping block, so the follow-up runs on its own thread
                    // instead of the callback thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            doDownUpdateOk(extendDir, savePath);
                        }
                    }).start();
                }
            };
            HttpUtil.downFile(DownInfo.getInstance().getUrl(), downUpdateHandler, true);
        }
    }

    /**
     * Post-download step, picked by the DownInfo type. Resource zips go to the unzip stage. APK
     * patches are applied to the installed APK. Full APKs prompt for install. Native patches and
     * full native packages replace the "Game" library, and that path then continues to the
     * completeness check.
     */
    private void doDownUpdateOk(String extendDir, String zipSavePath) {
        switch (DownInfo.getInstance().getDownType()) {
            case DownInfo.DOWN_RESZIP:
                postMsg(MSG_UPDATE_UNZIP, null, zipSavePath);
                postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_start_unzip);
                break;
            case DownInfo.DOWN_APKPATCH:
                // The patched APK is always built into "temp.apk" in the download dir; a stale
                // copy is deleted first so the patcher writes a fresh file.
                String tmpPath = extendDir + "temp.apk";
                if (FileUtil.checkFileExists(tmpPath, false)) {
                    FileUtil.delFile(tmpPath, false, null, null);
                }
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_apk);
                String apkSrcPath = null;
                boolean result = true;
                try {
                    // The installed APK is the base the patch applies to; if it cannot be found
                    // the patch is treated as failed.
                    apkSrcPath = FileUtil.getApkSrc(ApkInfo.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (apkSrcPath == null) {
                    result = false;
                }
                if (result) {
                    // The patch result is checked against the SHA-1 from the update info; a false
                    // result covers both a failed patch and a mismatch.
                    result = UpdatePatcher.patcherFile(apkSrcPath,
                            tmpPath,
                            zipSavePath, DownInfo.getInstance().getPatchSHA1());
                }
                if (result) {
                    postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_apk_suc);
                    // The install prompt text has "$" replaced by the new version, and the built
                    // APK's path is the second string of the retry payload.
                    postMsg(MSG_RETRY, MSG_RETRY_INSTALL_APK, Update.getInstance()
                            .getString(R.string.lt_netgame_string_install_new_apk)
                            .replace("$", DownInfo.getInstance().getNewVersion() + ""), tmpPath);
                } else {
                    postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_apk_faild);
                    FileUtil.delFile(tmpPath, false, null, null);
                    // After a failed patch, DownInfo switches to its second download (the full
                    // install package from setInfo) and the user is offered a retry to fetch it.
                    DownInfo.getInstance().switchToSecond();
                    postMsg(MSG_RETRY, MSG_RETRY_UPDATEDOWN_ERROR);
                }

                break;
            case DownInfo.DOWN_APK:
                postMsg(MSG_RETRY, MSG_RETRY_INSTALL_APK, Update.getInstance()
                        .getString(R.string.lt_netgame_string_install_new_apk)
                        .replace("$", DownInfo.getInstance().getNewVersion() + ""), zipSavePath);
                break;
            case DownInfo.DOWN_SOPATCH:
                // The patched library is built into "temp.so" in the extend download dir, cleared
                // first for the same reason as temp.apk.
                String tmpPath1 = ApkInfo.getInstance().getExtendDownPath()
                        + "temp.so";
                if (FileUtil.checkFileExists(tmpPath1, false)) {
                    FileUtil.delFile(tmpPath1, false, null, null);
                }
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_so);

                try {
                    // The library is re-extracted from the APK before patching so the patch is
                    // applied to the APK's copy; the version is then reset to match that base.
                    FileUtil.unzipSO("Game", ApkInfo.getInstance().getExtendLibPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    postMsg(MSG_ERROR, MSG_ERROR_DEFAULT);
                    return;
                }

                ApkInfo.getInstance().setNativeVer(ApkInfo.getInstance().getNativeVerInAPK());
                // Patches the library at getNativePath("Game") into temp.so, checked against the
                // patch SHA-1.
                boolean patchResultSo = UpdatePatcher.patcherFile(FileUtil
                                .getNativePath("Game"),
                        tmpPath1, zipSavePath,
                        DownInfo.getInstance().getPatchSHA1());
                if (patchResultSo) {
                    boolean isCopyed;
                    try {
                        // The patched file replaces the live library only after the patch has
                        // succeeded; the new version is recorded only after the copy succeeds.
                        FileUtil.copySO("Game", tmpPath1);
                        isCopyed = true;
                    } catch (IOException e) {
                        isCopyed = false;
                        LTLog.printStackTrace(e);
                    }
                    if (isCopyed) {
                        ApkInfo.getInstance().setNativeVer(DownInfo.getInstance().getNewVersion());
                        postMsg(MSG_COMP_INIT, null);
                        ApkInfo.getInstance().checkDelOldDown();
                    } else {
                        FileUtil.delFile(tmpPath1, false, null, null);
                        // On any patch or copy failure it switches to the full library download
                        // and re-enters the download stage directly, without asking the user.
                        DownInfo.getInstance().switchToSecond();
                        postMsg(MSG_UPDATE_DOWN, null);
                    }

                } else {
                    FileUtil.delFile(tmpPath1, false, null, null);
                    DownInfo.getInstance().switchToSecond();
                    postMsg(MSG_UPDATE_DOWN, null);
                }

                break;
            case DownInfo.DOWN_SO:
                // A full native package is a zip unpacked straight into the native data path.
                boolean copyed = FileUtil.unZip(zipSavePath, FileUtil.getNativeDataPath());
                if (copyed) {
                    ApkInfo.getInstance().setNativeVer(DownInfo.getInstance().getNewVersion());
                    postMsg(MSG_COMP_INIT, null);
                    ApkInfo.getInstance().checkDelOldDown();
                } else {
                    postMsg(MSG_ERROR, MSG_ERROR_DEFAULT);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Asks the server for update info and applies it. Shared settings (URLs, flags, keys) are
     * stored first. updateFlag then picks the path: 0 no update, 1 APK, 2 resource zip, 3 native
     * library. A network lock is held from request start to the end of handling.
     */
    private void doGetUpdateInfo() {
        HttpUtil.getUpdateInfo(new JsonHttpResponseHandler() {
            // All three failure overloads end here: release the network lock and offer a retry of
            // the update query.
            private void doFaild() {
                postMsg(MSG_RETRY, MSG_RETRY_CHECKUPDATE_ERROR);
                postMsg(MSG_REFRESH_NET_LOCK, 0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                doFaild();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                doFaild();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                doFaild();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Locks the network UI while the request is in flight; every success or failure
                // path posts the matching unlock.
                postMsg(MSG_REFRESH_NET_LOCK, 1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // With external storage mounted, a local JSON file in the app's files dir can
                // replace the server response. Without that file, the read throws
                // FileNotFoundException, which is caught, and the server response is kept.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    try {
                        FileInputStream fis =
                                new FileInputStream(NetGameApp.getInstance().getFilesDir().getPath() + File.separator + ApkInfo.LT_GAME_TEST_UPDATE);
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        fis.close();
                        String testJsonStr = new String(buffer);
                        JSONObject testJson = new JSONObject(testJsonStr);
                        int apkVer = testJson.getInt("apkVer");
                        int soVer = testJson.getInt("soVer");
                        int resVer = testJson.getInt("resVer");

                        // The override is picked in priority order APK, then resources, then
                        // native library, taking the first whose local version is below the
                        // file's; if none is lower, the server response stays.
                        if(Integer.valueOf(ApkInfo.getInstance().getApkVer())<apkVer){
                            response = testJson.optJSONObject("apkJson");
                        }else if(ApkInfo.getInstance().getResVer()<resVer){
                            response = testJson.optJSONObject("resJson");
                        }else if(ApkInfo.getInstance().getNativeVer()<soVer){
                            response = testJson.optJSONObject("soJson");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every getInt or getString key is required; any one missing throws JSONException,
                // which leads to the retry prompt instead of a partial update.
                try {
                    int updateFlag = response.getInt("updateFlag");
                    String resUrl = response.getString("resUrl");
                    String newUser = response.getString("newUser");
                    String gameServerUrl = response.getString("gameServerUrl");
                    String serverListUrl = response.getString("serverListUrl");
                    String part2Url = response.getString("part2Url");
                    // Numeric flags are treated as booleans, with only 1 meaning true.
                    boolean resCmpCheck = response.getInt("resCmpCheck") == 1;
                    boolean patchUpdate = response.getInt("patchUpdate") == 1;
                    boolean soPatchUpdate = response.getInt("soPatchUpdate") == 1;
                    boolean apkForceUpdate = response.getInt("apkForceUpdate") == 1;
                    // optString keys are optional: cideng and wx default to null and xf to "0".
                    String cideng = response.optString("cideng", null);
                    String weixin = response.optString("wx", null);
                    String xf = response.optString("xf", "0");
                    PluginUtil.saveCidengConfig(cideng);
                    ApkInfo.getInstance().setServerUrl(gameServerUrl);
                    ApkInfo.getInstance().setServerListUrl(serverListUrl);
                    ApkInfo.getInstance().setPart2URL(part2Url);
                    ApkInfo.getInstance().setOpenResCmpCheck(resCmpCheck);
                    ApkInfo.getInstance().setNewUser(Byte.valueOf(newUser));
                    ApkInfo.getInstance().setDownURL(resUrl);
                    ApkInfo.getInstance().setWeixinKey(weixin);
                    ApkInfo.getInstance().setUseIflytek(Byte.valueOf(xf));
                    switch (updateFlag) {
                        // No update: run the completeness check, then remove old download
                        // leftovers.
                        case 0:
                            postMsg(MSG_COMP_INIT, null);
                            ApkInfo.getInstance().checkDelOldDown();
                            break;
                        case 1:
                            // APK update: DownInfo keeps the patch as the first download and the
                            // full install package as the second, with the patch SHA-1.
                            String apkVer = response.getString("installVer");
                            String apkPatchUrl = response.getString("patchUrl");
                            String patchSize = response.getString("patchSize");
                            String patchName = response.getString("patchName");
                            String newUrl = response.getString("installUrl");
                            String newSize = response.getString("installSize");
                            String newName = response.getString("installName");
                            String sha1Str = response.getString("patchSha1");
                            DownInfo.getInstance().setInfo(apkVer, apkPatchUrl, patchSize,
                                    patchName, newName, newUrl, newSize, sha1Str);
                            // An APK update that is not forced only shows a tip with the version
                            // put in for "$"; the tip text comes from the response or falls back
                            // to a string resource.
                            if (!apkForceUpdate) {
                                String tip = response.optString("tip",
                                        Update.getInstance().getString(R.string.lt_netgame_string_apk_update_tips));
                                tip = tip.replace("$", DownInfo.getInstance().getNewVersion() + "");
                                postMsg(MSG_RETRY, MSG_RETRY_TIP_APK_UPADTE, tip);
                            } else {
                                // Patching needs the installed APK, so the full package is chosen
                                // if the server disables patching or the APK source cannot be
                                // found.
                                if (patchUpdate) {
                                    try {
                                        FileUtil.getApkSrc(ApkInfo.getPackageName());
                                    } catch (Exception e) {
                                        DownInfo.getInstance().switchToSecond();
                                    }
                                } else {
                                    DownInfo.getInstance().switchToSecond();
                                }
                                // Non-WiFi networks get a size warning, with the size in MB put in
                                // for "$", when DownInfo asks for one; otherwise the download
                                // starts with a toast.
                                if (DownInfo.getInstance().isNeedWanning()
                                        && DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_WIFI) {
                                    String useNetWarning = Update
                                            .getInstance()
                                            .getString(R.string.lt_netgame_string_apk_wifi_warning)
                                            .replace("$",
                                                    DownInfo.getInstance()
                                                            .getFileSizeMB() + "");

                                    postMsg(MSG_RETRY, MSG_RETRY_DOWN_WARNNING, useNetWarning);
                                } else {
                                    postMsg(MSG_UPDATE_DOWN, null);
                                    postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_update_apk);
                                }
                            }
                            break;
                        case 2:
                            String zipVer = response.getString("updateVer");
                            String zipPatchUrl = response.getString("updateUrl");
                            String zipPatchSize = response.getString("updateSize");
                            String zipPatchName = response.getString("updateName");
                            // A resource update has no second download, so the full-package fields
                            // and SHA-1 are left null.
                            DownInfo.getInstance().setInfo(zipVer, zipPatchUrl, zipPatchSize,
                                    zipPatchName, null, null, null, null);
                            if (DownInfo.getInstance().isNeedWanning()
                                    && DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_WIFI) {
                                String useNetWarning = Update
                                        .getInstance()
                                        .getString(
                                                R.string.lt_netgame_string_zip_wifi_warning)
                                        .replace("$",
                                                DownInfo.getInstance()
                                                        .getFileSizeMB() + "");
                                postMsg(MSG_RETRY, MSG_RETRY_DOWN_WARNNING, useNetWarning);
                            } else {
                                postMsg(MSG_UPDATE_DOWN, null);
                                postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_update_zip);
                            }
                            break;
                        case 3:
                            String soVer = response.getString("soVer");
                            String soPatchName = response.getString("soPatchName");
                            String soPatchUrl = response.getString("soPatchUrl");
                            String soPatchSize = response.getString("soPatchSize");
                            final String soPatchSha = response.getString("soPatchSha1");
                            String soNewName = response.getString("soName");
                            String soNewUrl = response.getString("soUrl");
                            String soNewSize = response.getString("soSize");
                            DownInfo.getInstance().setInfo(soVer, soPatchUrl, soPatchSize,
                                    soPatchName, soNewName, soNewUrl, soNewSize, soPatchSha);
                            // Native update: the full library is used when the server disables
                            // native patching; otherwise the patch is tried first, with a fallback
                            // in doDownUpdateOk.
                            if (!soPatchUpdate) {
                                DownInfo.getInstance().switchToSecond();
                            }
                            if (DownInfo.getInstance().isNeedWanning()
                                    && DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_WIFI) {
                                String useNetWarning = Update
                                        .getInstance()
                                        .getString(
                                                R.string.lt_netgame_string_so_wifi_warning)
                                        .replace("$",
                                                DownInfo.getInstance()
                                                        .getFileSizeMB() + "");
                                postMsg(MSG_RETRY, MSG_RETRY_DOWN_WARNNING, useNetWarning);
                            } else {
                                postMsg(MSG_UPDATE_DOWN, null);
                                postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_update_so);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LTLog.e(TAG, e.getMessage());
                    postMsg(MSG_RETRY, MSG_RETRY_CHECKUPDATE_ERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                    LTLog.e(TAG, e.getMessage());
                    postMsg(MSG_RETRY, MSG_RETRY_CHECKUPDATE_ERROR);
                    return;
                } finally {
                    // Runs on every exit from the try, including the early return, so the network
                    // lock is always released after a response.
                    postMsg(MSG_REFRESH_NET_LOCK, 0);
                }
            }
        });
    }

    /**
     * Launches the Game activity from the Update activity and closes the launcher screen.
     */
    private void doStart() {
        Intent intent = new Intent(Update.getInstance(), Game.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Game instance in the task rather than
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityUtil.zoomAnim(Update.getInstance());
        // For one access_platform config value, the extras the launcher was started with are
        // passed on to the game.
        if (Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "access_platform", "unknow").equals("tencent")) {
            Bundle bundle = Update.getInstance().getIntent().getExtras();
            if (bundle != null)
                intent.putExtras(bundle);
        }
        Update.getInstance().startActivity(intent);
        Update.getInstance().finish();
    }

    /**
     * Unzips a downloaded resource zip into the resource path, records the new resource version,
     * and returns to the update query. Several updates in a row are applied this way until the
     * server reports updateFlag 0.
     */
    private void doUnZIP(final String savePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copyed = FileUtil.unZip(savePath, ApkInfo.getInstance()
                        .getExtendResPath());
                if (copyed) {
                    // The zip is deleted only after a successful unzip; on failure it stays and
                    // its path goes with the retry.
                    FileUtil.delFile(savePath, false, null, null);
                    ApkInfo.getInstance().setResVer(
                            Short.valueOf(DownInfo.getInstance().getNewVersion()));
                    postMsg(MSG_UPDATE, null);
                } else {
                    postMsg(MSG_RETRY, MSG_RETRY_UPDATEUNZIP_ERROR, savePath);
                }
            }
        }).start();
    }

    /**
     * Unpacks the APK's bundled assets into the resource path, records that this is done, and goes
     * on to the native check; any exception becomes the unzip error.
     */
    private void doUnzipAPK() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.logToServer("start");
                    FileUtil.unzipAssets(ApkInfo.getInstance().getExtendResPath());
                    // saveUnzipAPK runs only after unzipAssets returns without throwing, so an
                    // interrupted unpack is not recorded.
                    ApkInfo.getInstance().saveUnzipAPK();
                    HttpUtil.logToServer("unzipApk");
                    postMsg(MSG_CHECK_SO, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    postMsg(MSG_ERROR, MSG_ERROR_UNZIP_APK);
                }
            }
        }).start();
    }

    /**
     * Unzips a downloaded part into the resource path, marks it installed with setDownPart and
     * launches the game.
     */
    private void doUnzipPart(final String target, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copyed = FileUtil.unZip(path, ApkInfo.getInstance()
                        .getExtendResPath());
                if (copyed) {
                    FileUtil.delFile(path, false, null, null);
                    // Recorded after the zip is removed, so a recorded part always has its files
                    // unpacked.
                    ApkInfo.getInstance().setDownPart(target);
                    postMsg(MSG_START_GAME, null);
                } else {
                    postMsg(MSG_RETRY, MSG_RETRY_UNZIP_PART, target, path);
                }
            }
        }).start();
    }

    /**
     * Lazily creates the shared handler. A Handler built with no arguments binds to the calling
     * thread's Looper, so the first call must come from a thread that has one.
     */
    public static UpdateHandler getInstance() {
        if (instance == null) {
            instance = new UpdateHandler();
            LTLog.i(TAG, "Update Handler Init!");
        }
        return instance;
    }

    /**
     * Central dispatcher: stage codes update the status UI and then start their work, while the
     * error, retry and refresh codes pass their bundle payload on to the Update activity.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Either array may be null when postMsg was given null or nothing, so each case reads only
        // the payload its sender provides.
        int[] handlerInfoIntArray = msg.getData().getIntArray("handlerInfoIntArray");
        String[] handlerInfoStringArray = msg.getData().getStringArray("handlerInfoStringArray");
        switch (msg.what) {
            case MSG_INIT:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_netandsd);
                // -1 is sent to refreshProBar for stages that have no byte count.
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);
                doCheckInit();
                break;
            case MSG_UNZIP_APK:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unzip_apk);
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());
                doUnzipAPK();
                break;
            case MSG_UPDATE:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_update);
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());
                doGetUpdateInfo();
                break;
            case MSG_UPDATE_DOWN:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_zip);
                doDownUpdate();
                break;
            case MSG_UPDATE_UNZIP:
                // MSG_UPDATE_UNZIP carries the downloaded zip path as its only string.
                String path = handlerInfoStringArray[0];
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unziping);
                doUnZIP(path);
                break;
            case MSG_COMP_INIT:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_complete);
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);
                doCheckCompInit();
                break;
            case MSG_COMP_DOWN_INDEX:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_index);
                doCheckCompDownIndex();
                break;
            case MSG_COMP_CHECK_LIST:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_complete);
                doCheckCompList();
                break;
            case MSG_COMP_DOWN_MISS:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_miss);
                doCheckCompDownMiss(handlerInfoStringArray);
                break;
            case MSG_START_GAME:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_allok_start_game);
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);
                doStart();
                break;
            case MSG_ERROR:
                // Passes the sub-code and any extra strings, such as the storage error text or
                // retry arguments, on to the activity.
                Update.getInstance().notifyError(handlerInfoIntArray[0], handlerInfoStringArray);
                break;
            case MSG_RETRY:
                Update.getInstance().notifyRetry(handlerInfoIntArray[0], handlerInfoStringArray);
                break;
            case MSG_REFRESH_UPDATE_PROGRESS_BAR:
                Update.getInstance().refreshProBar(handlerInfoIntArray[0]);
                break;
            case MSG_REFRESH_NET_LOCK:
                Update.getInstance()
                        .refreshNetLock(handlerInfoIntArray[0] == 1 ? true : false);
                break;
            case MSG_REFRESH_UPDATE_TEXT:
                Update.getInstance().refreshProText(handlerInfoIntArray, handlerInfoStringArray);
                break;
            case MSG_REFRESH_UPDATE_VERSION_TEXT:
                Update.getInstance().refreshVerText(handlerInfoStringArray);
                break;
            case MSG_REFRESH_APP_TOAST:
                Update.getInstance().showToast(handlerInfoIntArray, handlerInfoStringArray);
                break;
            case MSG_DOWN_PART:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_part);
                doDownPart(handlerInfoStringArray[0], handlerInfoStringArray[1],
                        handlerInfoStringArray[2]);
                break;
            case MSG_UNZIP_PART:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unziping);
                doUnzipPart(handlerInfoStringArray[0], handlerInfoStringArray[1]);
                break;
            case MSG_CHECK_SO:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unzip_so);
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);
                doCheckSO();
                break;
            default:
                break;
        }
    }

    /**
     * 线程调用接口
     *
     * @param uniqueCode 消息码
     * @param strCodes   消息数据，在接收端取出时对应getStringArray("handlerInfoStringArray")
     */
    public void postMsg(int uniqueCode, int intCode, String... strCodes) {
        // Wraps one int in a one-element array so handleMessage can read it as
        // handlerInfoIntArray[0].
        postMsg(uniqueCode, new int[]{intCode}, strCodes);
    }

    /**
     * Builds a fresh Message whose Bundle holds the int and string payloads under fixed keys.
     * Posting from a worker thread queues the message on the handler's own thread.
     */
    public void postMsg(int uniqueCode, int[] handlerInfoIntArray, String... strCodes) {
        Message msg = new Message();
        msg.what = uniqueCode;
        Bundle ctx = new Bundle();
        // Empty payloads are left out, so the receiver's getStringArray or getIntArray returns
        // null for them.
        if (strCodes != null && strCodes.length > 0) {
            ctx.putStringArray("handlerInfoStringArray", strCodes);
        }
        if (handlerInfoIntArray != null && handlerInfoIntArray.length > 0) {
            ctx.putIntArray("handlerInfoIntArray", handlerInfoIntArray);
        }
        msg.setData(ctx);
        sendMessage(msg);
    }

    /**
     * Same payload layout as postMsg, but delivery waits for the given delay in milliseconds.
     */
    public void postMsgDelay(int uniqueCode, long delay,
                             int[] handlerInfoIntArray, String... strCodes) {
        Message msg = new Message();
        msg.what = uniqueCode;
        Bundle ctx = new Bundle();
        if (strCodes != null && strCodes.length > 0) {
            ctx.putStringArray("handlerInfoStringArray", strCodes);

        }
        if (handlerInfoIntArray != null && handlerInfoIntArray.length > 0) {
            ctx.putIntArray("handlerInfoIntArray", handlerInfoIntArray);
        }
        msg.setData(ctx);
        sendMessageDelayed(msg, delay);
    }
}
