/*
 * ButterKnife binder that looks up the required swipe_refresh view in the source and casts it into
 * the target activity's swipeRefresh field on bind. On unbind it sets that field back to null, so
 * the activity holds no stale view.
 */
package lantevex.com.szhomeautomation.activity;

import android.view.View;

import butterknife.ButterKnife;

import lantevex.com.szhomeautomation.R;

public class StrategyActivity$$ViewBinder<T extends StrategyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
        target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    }

    @Override
    public void unbind(T target) {
        target.swipeRefresh = null;
    }
}
