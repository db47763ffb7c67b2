package cn.m4399.operate.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Digest;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Prefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class DeviceIdentifier {
    private static class UdidGenerator {
        public static String generate() {
            String date = new SimpleDateFormat("yyyyMMddHHmmss"
            ).format(new Date());
            String uuid = Digest.hash(UUID.randomUUID().toString());

            String udid = date + uuid + "00";
            return udid + checksum(udid);
        }

        public static boolean isValid(String udid) {
            if (udid == null || udid.length() != 32 + 14 + 16) {
                return false;
            }

            String body = udid.substring(0, 32 + 14 + 2);
            String hash = udid.substring(32 + 14 + 2);
            return hash.equals(checksum(body));
        }

        private static String checksum(String udid) {
            return Digest.hash("sdk.example.uuid" + udid).substring(0, 14);
        }
    }

    private static class PrefsUdidStore {
        public void clear() {
            Prefs.remove("local_udid");
        }

        public void save(String udid) {
            Prefs.putString("local_udid", udid);
        }

        public String load() {
            String udid = Prefs.getString("local_udid", "");
            return UdidGenerator.isValid(udid) ? udid : "";
        }
    }

    private static class SdFileUdidStore {
        private static final String[] SEARCH_DIRS = {
                ".system_ext", ".system_process", "Download",
                "Music", "Video", "Picture"
        };

        private void writeToFiles(String udid) {
            File sdcard = getExternalDir();
            for (String dir : SEARCH_DIRS) {
                try {
                    File dest = new File(sdcard, dir);
                    if (!dest.exists()) {
                        dest.mkdir();
                    }
                    FileUtils.writeText(new File(dest, ".sys_idx0"), udid);
                } catch (Exception e) {
                    if (Logger.isDebug()) {
                        Logger.debug(e.getMessage());
                    }
                }
            }
            try {
                FileUtils.writeText(new File(sdcard, ".sdk.example.udid.txt"), udid);
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    Logger.debug(e.getMessage());
                }
            }
        }

        private boolean hasStoragePermission() {
            Context context = AppContext.getContext();
            int perm = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return perm == PackageManager.PERMISSION_GRANTED;
        }

        private File getExternalDir() {
            return Environment.getExternalStorageDirectory();
        }

        private String readFromFiles() {
            File sdcard = getExternalDir();
            for (String dir : SEARCH_DIRS) {
                try {
                    File target = new File(sdcard, dir);
                    File file = new File(target, ".sys_idx0");
                    if (!file.exists()) {
                        continue;
                    }
                    String udid = FileUtils.readText(file);
                    if (UdidGenerator.isValid(udid)) {
                        return udid;
                    }
                } catch (Exception e) {
                    if (Logger.isDebug()) {
                        Logger.debug(e.getMessage());
                    }
                }
            }
            return "";
        }

        private void deleteFiles() {
            File sdcard = getExternalDir();
            for (String dir : SEARCH_DIRS) {
                try {
                    File dest = new File(sdcard, dir);
                    File file = new File(dest, ".sys_idx0");
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    if (Logger.isDebug()) {
                        Logger.debug(e.getMessage());
                    }
                }
            }

            try {
                File file = new File(sdcard, ".sdk.example.udid.txt");
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    Logger.debug(e.getMessage());
                }
            }
        }

        public void clear() {
            if (hasStoragePermission()) {
                deleteFiles();
            }
        }

        public void save(String udid) {
            if (hasStoragePermission()) {
                writeToFiles(udid);
            }
        }

        public String load() {
            if (hasStoragePermission()) {
                return readFromFiles();
            }
            return "";
        }
    }

    private static class CompositeUdidStore {
        private final SdFileUdidStore fileStore;
        private final PrefsUdidStore prefsStore;

        public CompositeUdidStore() {
            fileStore = new SdFileUdidStore();
            prefsStore = new PrefsUdidStore();
        }

        public void clear() {
            fileStore.clear();
            prefsStore.clear();
        }

        public void save(String udid) {
            clear();
            fileStore.save(udid);
            prefsStore.save(udid);
        }

        public String load() {
            String fileUdid = fileStore.load();
            String prefsUdid = prefsStore.load();

            String idealUdid = "";
            if (UdidGenerator.isValid(fileUdid)) {
                idealUdid = fileUdid;
            } else if (UdidGenerator.isValid(prefsUdid)) {
                idealUdid = prefsUdid;
            }

            if (!idealUdid.equals(fileUdid)) {
                fileStore.save(idealUdid);
            }
            if (!idealUdid.equals(prefsUdid)) {
                prefsStore.save(idealUdid);
            }
            return idealUdid;
        }
    }

    private final CompositeUdidStore store;
    private String identifier;

    public DeviceIdentifier() {
        store = new CompositeUdidStore();
        identifier = "";
    }

    synchronized String getIdentifier() {
        if (TextUtils.isEmpty(identifier)) {
            identifier = store.load();
            if (TextUtils.isEmpty(identifier)) {
                identifier = UdidGenerator.generate();
                store.save(identifier);
            }
        }
        return identifier;
    }
}
