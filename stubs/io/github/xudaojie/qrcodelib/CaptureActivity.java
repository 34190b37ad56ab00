// Stand-in for qrcodelib's camera scanner (io.github.xudaojie.qrcodelib, not served; no camera
// here): the code is typed into a field instead, and handed back as extra "result".
package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText codeInput = new EditText(this);
        codeInput.setHint("code");
        Button doneButton = new Button(this);
        doneButton.setText("OK");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any typed text, even an empty one, comes back as OK, with no decoding or format
                // check.
                setResult(RESULT_OK, new Intent().putExtra("result", codeInput.getText().toString()));
                finish();
            }
        });
        layout.addView(codeInput);
        layout.addView(doneButton);
        setContentView(layout);
    }
}
