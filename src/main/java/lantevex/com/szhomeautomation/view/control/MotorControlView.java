/*
 * Panel with open, close and stop buttons and a percentage bar. Callers attach one listener per
 * control and push the current position through setProgressValue.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import lantevex.com.szhomeautomation.R;

public class MotorControlView {

    private View contentView;

    public MotorControlView(Context context) {
        contentView = View.inflate(context, R.layout.control_item_motor, null);
    }

    /**
     * 监听: 打开
     * @param listener 无参数
     */
    public void addOpenListener(View.OnClickListener listener) {
        // Each call sets rather than adds, replacing the listener already on the button. The
        // close, stop and percentage methods behave the same way.
        View openImage = contentView.findViewById(R.id.open);
        openImage.setOnClickListener(listener);
    }

    /**
     * 监听: 关闭
     * @param listener 无参数
     */
    public void addCloseListener(View.OnClickListener listener) {
        View closeImage = contentView.findViewById(R.id.close);
        closeImage.setOnClickListener(listener);
    }

    /**
     * 监听: 停止
     * @param listener 无参数
     */
    public void addStopListener(View.OnClickListener listener) {
        View stopImage = contentView.findViewById(R.id.stop);
        stopImage.setOnClickListener(listener);
    }

    /**
     * 监听: 百分比进度条 0-100
     * @param listener 进度条监听
     */
    public void addPercentageListener(DiscreteSeekBar.OnProgressChangeListener listener) {
        DiscreteSeekBar seekBar = (DiscreteSeekBar) contentView.findViewById(R.id.percentage_seek_bar);
        seekBar.setOnProgressChangeListener(listener);
    }

    /**
     * 设置seekBar 的当前进度
     * @param progressValue 进度
     */
    public void setProgressValue(int progressValue) {
        DiscreteSeekBar seekBar = (DiscreteSeekBar) contentView.findViewById(R.id.percentage_seek_bar);
        // The maximum is reset to 100 on every call, before the value is applied, so the bar's
        // maximum is 100 whatever the layout specified.
        seekBar.setMax(100);
        seekBar.setProgress(progressValue);
    }

    /**
     * 返回view
     * @return view
     */
    public View getContentView() {
        return contentView;
    }



}
