/*
 * Reads a whole asset file from the application context into memory and decodes it as UTF-8.
 */
package com.cylanex.sdk.core.util;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileHelper {

    /**
     * 读取应用 assets 中的文本文件（UTF-8），不存在时为 null
     */
    public static String getAssetsFileContent(String fileName) {
        // try-with-resources closes the asset stream on both paths. A missing asset surfaces as an
        // IOException, so it is logged and null is returned.
        try (InputStream in = ApplicationWrapper.context().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogHelper.e("读取assets文件失败:" + fileName, e);
            return null;
        }
    }
}
