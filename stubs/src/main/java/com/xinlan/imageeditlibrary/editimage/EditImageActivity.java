/*
 * Stand-in for com.xinlan.imageeditlibrary.editimage.EditImageActivity (xinlan image-edit library).
 * It offers no editing: it copies the image at extra "file_path" to extra "extra_output" and
 * finishes with RESULT_OK (RESULT_CANCELED when the image cannot be copied).
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditImageActivity extends Activity {
    private static final String FILE_PATH = "file_path";
    private static final String EXTRA_OUTPUT = "extra_output";

    /** Set by the app when the edited picture comes from its own "open picture" flow. */
    public static boolean ISFROMMYOPENPIC = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra(FILE_PATH);
        String outputPath = getIntent().getStringExtra(EXTRA_OUTPUT);
        if (outputPath == null) {
            outputPath = filePath;
        }
        int result = RESULT_CANCELED;
        if (filePath != null && new File(filePath).isFile()) {
            try {
                if (!new File(filePath).getCanonicalPath().equals(new File(outputPath).getCanonicalPath())) {
                    copy(new File(filePath), new File(outputPath));
                }
                result = RESULT_OK;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent data = new Intent();
        data.putExtra(FILE_PATH, filePath);
        data.putExtra(EXTRA_OUTPUT, outputPath);
        setResult(result, data);
        finish();
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
