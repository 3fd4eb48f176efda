/*
 * Help menu screen whose three buttons either close it or replace it with the how-to or rules
 * screen.
 */
package com.eltaza.roulette.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.BaseActivity;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "HelpActivity");
        setContentView(R.layout.help);

        Button btn;

        btn = (Button) findViewById(R.id.back_button);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.howto_button);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.rule_button);
        btn.setOnClickListener(this);

    }

    /**
     * Back only finishes, returning to whatever screen launched the help menu.
     */
    @Override
    protected void backActivity() {
        finish();
    }
    
    @Override
    public void onClick(View view) {
        Intent intent;
    	switch(view.getId()) {
    	case R.id.back_button:
            backActivity();
    		break;

        // The new screen is started and this one finished, so the help screens replace one another
        // instead of stacking on the back stack.
        case R.id.howto_button:
            intent = new Intent(this, HowtoActivity.class);
            if( intent != null )
                startActivity(intent);
            finish();
            break;
            
        case R.id.rule_button:
            intent = new Intent(this, RuleActivity.class);
            if( intent != null )
                startActivity(intent);
            finish();
            break;
    	}
    }
}
