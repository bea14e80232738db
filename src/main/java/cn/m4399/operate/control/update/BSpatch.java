package cn.m4399.operate.control.update;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Applies a bsdiff patch to the installed package, through the jbsdiff library.
 */
public class BSpatch {

    public static boolean applyPatch(String oldPath, String patchPath, String newPath) {
        try {
            OutputStream out = new FileOutputStream(newPath);
            try {
                Patch.patch(read(oldPath), read(patchPath), out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            new File(newPath).delete();
            return false;
        }
    }

    private static byte[] read(String path) throws java.io.IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } finally {
            file.close();
        }
    }
}
