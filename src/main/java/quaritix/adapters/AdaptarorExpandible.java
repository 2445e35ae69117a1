/*
 * Feeds an ExpandableListView with a two-level list: each Familias entry is a group row, and its
 * getSubf() list supplies that group's child rows. Counts, items and ids are read from the shared
 * grupos list on every call, so the list must not change without the view being refreshed. Group
 * and child rows are inflated from their own layouts and show the trimmed family or subfamily
 * name. Ids are the numeric family and subfamily codes, which hasStableIds declares stable.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Familias;
import quaritix.beans.Subfamilia;

public class AdaptarorExpandible extends BaseExpandableListAdapter {
    public LayoutInflater inflater;
    public Activity activity;
    private final ArrayList<Familias> grupos;
    int iFamilia;
    int iSubFamilia;
    boolean pshCatalogo;
    boolean piPrimeraSub;


    public AdaptarorExpandible(Activity activity, ArrayList<Familias> grupos) {
        this.activity = activity;
        this.grupos = grupos;
    }

    /**
     * Lets a listener that is also an Activity build the adapter; for any other listener, activity
     * stays null and only grupos is set.
     */
    public AdaptarorExpandible(ExpandableListView.OnGroupExpandListener listener, ArrayList<Familias> grupos) {
        if (listener instanceof Activity) {
            this.activity = (Activity) listener;
        }
        this.grupos = grupos;
    }


    public Object getChild(int groupPosition, int childPosition) {
        return grupos.get(groupPosition).getSubf().get(childPosition);
    }

    /**
     * The child id is the subfamily's numeric code rather than its position, so it stays the same
     * when rows move.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return grupos.get(groupPosition).getSubf().get(childPosition).getFiSSubfCod();
    }

    /**
     * Returns the same code as getChildId, typed as int, for callers that need the code of a
     * tapped subfamily.
     */
    public int getSubfamiliaCod(int groupPosition, int childPosition) {
        return grupos.get(groupPosition).getSubf().get(childPosition).getFiSSubfCod();
    }


    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Subfamilia children = (Subfamilia) getChild(groupPosition, childPosition);
        TextView text = null;

        // A recycled row is reused as it is; only a missing row is inflated, and the name is
        // rebound in both cases.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_subfamilia, null);

        }

        text = (TextView) convertView.findViewById(R.id.tvsubfamilia);
        text.setText(children.getFcSFNom().trim());


        return convertView;

    }


    public int getChildrenCount(int groupPosition) {


        return grupos.get(groupPosition).getSubf().size();
    }

    public Object getGroup(int groupPosition) {
        return grupos.get(groupPosition);
    }

    public int getGroupCount() {
        return grupos.size();
    }


    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);

    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

    }

    /**
     * Group ids are family codes, and because hasStableIds returns true the list view treats these
     * codes as identities that survive data changes.
     */
    public long getGroupId(int groupPosition) {
        return grupos.get(groupPosition).getFiFamCod();
    }

    public int getFamiliaCod(int groupPosition) {
        return grupos.get(groupPosition).getFiFamCod();
    }


    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        TextView text = null;
        Familias group = (Familias) getGroup(groupPosition);
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView=inflater.inflate(R.layout.item_familia,null);

        }

        text = (TextView) convertView.findViewById(R.id.tvfam);
        text.setText(group.getFcFamNom().trim());


        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
