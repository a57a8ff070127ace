/*
 * Collects lamp settings from a LampControlView without sending them to any device. init builds
 * the view into ll_content and wires listeners that copy hue, brightness, saturation and colour
 * temperature into fields as the user commits each one. Tapping Done returns these values plus the
 * on flag as result extras and finishes. A value of -1 means that control was never touched on
 * this screen.
 */
package lantevex.com.szhomeautomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.view.ColorPicker;
import lantevex.com.szhomeautomation.view.control.LampControlView;

public class LightControlActivity extends BaseActivity {

    private AbsDevice device = null;
    private LinearLayout ll_content;
    private Button btn_sure = null;
    private boolean on = false;
    /**
     * All four start at -1 and keep it until the matching control is committed; the result passes
     * -1 on as is.
     */
    private int color = -1,bri = -1,sat = -1,ctp = -1;

    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_control);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.str_light_control);
        }

        init();
    }

    private void init(){
        device = (AbsDevice) getIntent().getSerializableExtra("device");
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        btn_sure = (Button) findViewById(R.id.btn_sure);

        final LampControlView lcv = new LampControlView(mContext);
        // The on/off switch is hidden, yet its listener still keeps on in step with it; the result
        // sends on under "flag".
        lcv.setOnOffVisibility(View.GONE);

        lcv.setOnOffListener(new SmoothCompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean b) {
                if(b){
                    on = true;
                }else{
                    on = false;
                }
            }
        });
        // onColorSelected only previews the hue in the view; the field is set in
        // afterColorSelected, once the selection is finished.
        lcv.setOnHueChangeListener(new ColorPicker.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                lcv.showHue(color);
            }

            @Override
            public void afterColorSelected(int color) {
                LightControlActivity.this.color = color;
            }
        });

        lcv.setProgressChangedListener(new LampControlView.ProgressChangedListener() {
            // Reset to -1 at each touch start, so a touch that produces no progress change leaves
            // the field as it was. Unlike the group screen, changes are recorded whatever the
            // fromUser flag says.
            int progress = -1;
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int i, boolean b) {
                progress = i;
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                progress = -1;
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar, LampControlView.TYPE type) {
                    if (progress > -1) {
                        // The bar type picks the field: releasing the BRI bar at 75 sets bri to
                        // 75, and likewise SAT goes to sat and CTP to ctp.
                        switch (type){
                            case BRI:
                                bri = progress;
                                break;
                            case SAT:
                                sat = progress;
                                break;
                            case CTP:
                                ctp = progress;
                                break;
                        }
                    }
            }
        });
        // Clearing first leaves the lamp control as the only child of ll_content.
        ll_content.removeAllViews();
        ll_content.addView(lcv.getContentView());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the add_group menu, whose done item triggers the result below.
        getMenuInflater().inflate(R.menu.add_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes and then falls through to default, so it also returns the
                // superclass result.
                finish();
            default:
                return super.onOptionsItemSelected(item);
            case R.id.done:
                // The Intent only carries data back through setResult and finish; it does not
                // start AddActionActivity.
                Intent intent = new Intent(mContext,AddActionActivity.class);
                intent.putExtra("color", color);
                intent.putExtra("bri", bri);
                intent.putExtra("sat", sat);
                intent.putExtra("ctp", ctp);
                intent.putExtra("flag", on);
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
    }
}
