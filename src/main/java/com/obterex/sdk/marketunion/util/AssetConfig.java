package com.obterex.sdk.marketunion.util;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a config file that the app ships in its assets. */
public class AssetConfig {

    /** The file's text, or null where the app has no such asset. */
    public static String getAssetsJsonConfig(String fileName) {
        try (InputStream in = KGTools.getAppContext().getAssets().open(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtil.copy(in, bytes);
            return bytes.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[AssetConfig|getAssetsJsonConfig] no asset ", fileName);
            return null;
        }
    }
}
