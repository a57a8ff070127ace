/*
 * Feeds scenes into a card stack view from the cardstack library. onCreateView inflates one card
 * layout per holder, and bindView passes each scene and its position to that holder's onBind. Each
 * card shows its zero-based position as the title. The scene name, id and group id sit in a body
 * that is visible only while the card is expanded.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopeer.cardstack.CardStackView;
import com.loopeer.cardstack.StackAdapter;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.Scene;

public class SceneAdapter extends StackAdapter<Scene> {

    public SceneAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(Scene data, int position, CardStackView.ViewHolder holder) {
        // The cast matches onCreateView, which builds every holder as a SceneItemViewHolder.
        SceneItemViewHolder h = (SceneItemViewHolder) holder;
        h.onBind(data, position);
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while the view is not attached here.
        View view = getLayoutInflater().inflate(R.layout.card_item_scene, parent, false);
        return new SceneItemViewHolder(view);
    }

    private class SceneItemViewHolder extends CardStackView.ViewHolder {
        View container;
        TextView title;

        TextView name;
        TextView sid;
        TextView gid;

        public SceneItemViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_list_content);
            title = (TextView) view.findViewById(R.id.text_list_card_title);
            name = (TextView) view.findViewById(R.id.scene_name);
            sid = (TextView) view.findViewById(R.id.scene_id);
            gid = (TextView) view.findViewById(R.id.group_id);
        }

        void onBind(Scene scene, int position) {
            // The title is the raw position, so the first card reads 0.
            title.setText(String.valueOf(position));
            name.setText(scene.getName());
            sid.setText("sid : ".concat(String.valueOf(scene.getId())));
            gid.setText("gid : ".concat(String.valueOf(scene.getGroupId())));
        }

        @Override
        public void onItemExpand(boolean b) {
            container.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
}
