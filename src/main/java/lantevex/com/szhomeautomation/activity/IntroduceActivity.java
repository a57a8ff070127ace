package lantevex.com.szhomeautomation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import lantevex.com.szhomeautomation.R;

/**
 * 使用介绍: a static page with the app's introduction text.
 */
public class IntroduceActivity extends BaseActivity {

    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.intro_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
