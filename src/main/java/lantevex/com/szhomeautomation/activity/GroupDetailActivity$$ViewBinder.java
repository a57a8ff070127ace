/*
 * Binds GroupDetailActivity's two layout fields to their views in the given source and nulls them
 * again on unbind, so these fields are only usable between bind and unbind.
 */
package lantevex.com.szhomeautomation.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import lantevex.com.szhomeautomation.R;

public class GroupDetailActivity$$ViewBinder<T extends GroupDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // lacking either id stops binding.
    view = finder.findRequiredView(source, R.id.op_layout_1, "field 'op_layout_1'");
    target.op_layout_1 = finder.castView(view, R.id.op_layout_1, "field 'op_layout_1'");
    view = finder.findRequiredView(source, R.id.operations_layout, "field 'operations_layout'");
    target.operations_layout = finder.castView(view, R.id.operations_layout, "field 'operations_layout'");
  }

  @Override public void unbind(T target) {
    target.op_layout_1 = null;
    target.operations_layout = null;
  }
}
