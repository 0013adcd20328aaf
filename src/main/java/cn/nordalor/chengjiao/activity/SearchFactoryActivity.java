/*
 * Takes a search text and opens FactoryActivity with it under FACTORY_SEARCH_KEY, while the back
 * button just closes this screen. The screen is not finished when it searches, so it stays under
 * FactoryActivity on the back stack, and going back from the results returns here.
 */
package cn.nordalor.chengjiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.nordalor.chengjiao.R;

public class SearchFactoryActivity extends Activity implements View.OnClickListener {

    private Button searchActivitySearchBt;
    private Button searchActivityToBackBt;
    private EditText searchActivityContentEt;
    private ListView searchActivityResultLv;
    /**
     * The key under which the typed text is put on the intent to FactoryActivity.
     */
    public static final String FACTORY_SEARCH_KEY="cn.nordalor.chengjiao.FACTORY_SEARCH_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchActivitySearchBt = (Button) findViewById(R.id.bt_searchActivity_search);
        searchActivityToBackBt = (Button) findViewById(R.id.bt_searchActivity_toBack);
        searchActivityContentEt = (EditText) findViewById(R.id.ed_searchActivity_content);
        searchActivityResultLv = (ListView) findViewById(R.id.list_searchActivity_result);

        searchActivitySearchBt.setOnClickListener(this);
        searchActivityToBackBt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_searchActivity_search:
                Intent intent=new Intent(this,FactoryActivity.class);
                // The text is sent exactly as typed, even if it is empty or only spaces, with no
                // check here.
                intent.putExtra(FACTORY_SEARCH_KEY,searchActivityContentEt.getText().toString());
                startActivity(intent);
                break;
            case R.id.bt_searchActivity_toBack:
                finish();
                break;
            default:
                break;
        }
    }
}
