/*
 * Backs an expandable filter list in which group i shows mTitles[i] and its children are the
 * elements of mContents[i]. Every constructor rejects title and content arrays of different
 * lengths. Rows of each content array may differ in size. Group and child rows are inflated
 * through mContext when no recycled view is passed. Every group id and child id is 0, and
 * hasStableIds reports false.
 */
package quaritix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import quaritix.app.R;
import quaritix.beans.Grupos;

public class FiltrosAdapterExpan extends BaseExpandableListAdapter {

    private Context mContext;

    private String[] mTitles;

    private Object[][] mContents;

    Grupos oGrupo;

    public FiltrosAdapterExpan(ExpandableListView.OnGroupExpandListener context, String[] titles, Object[][] contents) {
        // The length check runs before any field is set, so a rejected call leaves no half-built
        // adapter in use.
        if (titles.length != contents.length) {
            throw new IllegalArgumentException("Titles and Contents must be the same size.");
        }

        if (context instanceof Context) {
            this.mContext = (Context) context;
        }
        this.mContents = contents;
        this.mTitles = titles;

    }

    public FiltrosAdapterExpan(ExpandableListView.OnChildClickListener context, String[] titles, Object[][] contents) {
        if (titles.length != contents.length) {
            throw new IllegalArgumentException("Titles and Contents must be the same size.");
        }

        if (context instanceof Context) {
            this.mContext = (Context) context;
        }
        this.mContents = contents;
        this.mTitles = titles;

    }


    /**
     * This constructor always stores the context; the listener constructors store it only when
     * the listener is a Context. Both getGroupView and getChildView inflate their rows through it.
     */
    public FiltrosAdapterExpan(Context context, String[] titles, Object[][] contents) {
        if (titles.length != contents.length) {
            throw new IllegalArgumentException("Titles and Contents must be the same size.");
        }

        this.mContext = context;
        this.mContents = contents;
        this.mTitles = titles;

    }

    public String getChild(int groupPosition, int childPosition) {

        // A child's text is its stored object's toString(), so a null element throws
        // NullPointerException.
        return mContents[groupPosition][childPosition].toString();

    }

    public long getChildId(int groupPosition, int childPosition) {

        // Every child gets id 0, which matches hasStableIds returning false.
        return 0;
    }

    public int getChildrenCount(int groupPosition) {

        // The child count is the length of that group's row, so an empty row gives a group with no
        // children.
        return mContents[groupPosition].length;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        View vi = convertView;

        // Inflation happens only for a new row, and a recycled row just has its text replaced.
        if (vi == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_subfiltro, null);
        }

        TextView txtSubFam = (TextView)vi.findViewById(R.id.tvsubfamilia);
        txtSubFam.setText(mContents[groupPosition][childPosition].toString());

        return vi;

    }


    public Object[] getGroup(int groupPosition) {

        return mContents[groupPosition];
    }

    public int getGroupCount() {

        return mContents.length;
    }

    public long getGroupId(int groupPosition) {

        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_filtro, null);

        }

        TextView txtfamilia = (TextView)vi.findViewById(R.id.tvfam);
        // Titles are indexed by the same group position as mContents, which the constructors'
        // length check keeps in range.
        txtfamilia.setText(mTitles[groupPosition]);

        return vi;

    }


    public boolean hasStableIds() {

        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
}
