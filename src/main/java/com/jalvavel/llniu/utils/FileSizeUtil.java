/*
 * Measures one file, or a folder by summing every nested file recursively. The byte count is shown
 * in the largest unit that keeps it below 1024, stepping by 1024 with two decimals.
 */
package com.jalvavel.llniu.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算文件或文件夹大小
 */
public class FileSizeUtil {

    /**
     * 自动计算指定文件或文件夹的大小，返回 "0B"、"12.34KB"、"1.20MB" 这样的文字
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize;
        if (file.isDirectory()) {
            blockSize = getFileSizes(file);
        } else {
            // length returns 0 for a path that does not exist, which formats as "0B".
            blockSize = file.length();
        }
        return FormetFileSize(blockSize);
    }

    /**
     * 文件夹大小（递归）
     */
    private static long getFileSizes(File f) {
        long size = 0;
        for (File file : f.listFiles()) {
            if (file.isDirectory()) {
                size = size + getFileSizes(file);
            } else {
                size = size + file.length();
            }
        }
        return size;
    }

    private static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024: 1536 bytes gives 1.50KB and 1048576 gives 1.00MB, while
        // counts under 1024 print as whole bytes.
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }
}
