/*
 * Rules screen with a back button to the help menu and a jump to the how-to screen.
 */
package com.eltaza.roulette.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.BaseActivity;

public class RuleActivity extends BaseActivity implements View.OnClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "RuleActivity");
        setContentView(R.layout.rule);

        Button btn;

        btn = (Button) findViewById(R.id.back_button);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.howto_button);
        btn.setOnClickListener(this);
    }

    /**
     * Back opens a new HelpActivity rather than relying on the back stack, because the screen that
     * launched this one finished itself.
     */
    @Override
    protected void backActivity() {
        Intent intent = new Intent(this, HelpActivity.class);
        if( intent != null )
            startActivity(intent);
        finish();
    }
    
    @Override
    public void onClick(View view) {
        Intent intent;
    	switch(view.getId()) {
    	case R.id.back_button:
            backActivity();
    		break;

        // Finishing after the switch keeps only one help screen open at a time.
        case R.id.howto_button:
            intent = new Intent(this, HowtoActivity.class);
            if( intent != null )
                startActivity(intent);
            finish();
            break;
    	}
    }
}
