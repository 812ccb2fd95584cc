// Stand-in for the face-scan module's screen (com.dalteto.mobile.scansface.ScansFaceActivity). The
// camera and the face service are not here: the picture already at the path in the String extra
// "imgPath" is taken as the scanned face. The screen finishes with RESULT_OK and that picture as
// Base64 (no line breaks) in the String extra "baseImg", or with RESULT_CANCELED when the file is
// missing, empty or unreadable. The extras "refreshToken" and "systemCode" were for the face
// service and are not used.
package com.dalteto.mobile.scansface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScansFaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imgPath = getIntent().getStringExtra("imgPath");
        byte[] picture = imgPath == null ? null : read(new File(imgPath));
        if (picture == null || picture.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("baseImg", Base64.encodeToString(picture, Base64.NO_WRAP)));
        }
        finish();
    }

    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
