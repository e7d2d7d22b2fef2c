/*
 * Loads every cost row for one vehicle once, in the constructor, into an array of Cost objects,
 * and serves that array to a list view. The cursor is read from first to last while the array is
 * filled from last to first, so the list shows rows in the reverse of the query's order. getCount,
 * getItem and getItemId all read that array, and nothing reloads it afterwards. getView inflates
 * or reuses a row layout, keeps its text views in a ViewHolder, and fills them with one cost's
 * title, date, odometer with distance unit, price with the user's currency, and category.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalneren.autoexpenselog.DataBaseHelper;
import com.jalneren.autoexpenselog.R;
import com.jalneren.autoexpenselog.Utilities;

import java.text.DecimalFormat;

public class Cost_Adapter extends ArrayAdapter
{

    int numRows;
    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    Cost costs[];
    Cursor objDR;
    private DataBaseHelper objDB;

    public Cost_Adapter(Context context, Activity activityParent, Integer intVehicleId)
    {
        // The resource 0 and the base class's own list are never used, because getCount, getItem,
        // getItemId and getView are all overridden to work from costs.
        super(context, 0);

        objDB = new DataBaseHelper(context);
        objDB.openDataBase();
        objDR = objDB.getCostByVehicleId(intVehicleId);

        numRows = objDR.getCount();

        activity = activityParent;
        this.context = context;

        costs = new Cost[numRows];

        if (objDR.getCount() > 0) {
            objDR.moveToFirst();
            // The fill runs backwards, so with 3 rows the cursor's first row lands in costs[2] and
            // its last row in costs[0].
            for (int _i = numRows-1; _i >=0; _i--) {
                costs[_i] = new Cost(context);

                costs[_i].intVehicleId = intVehicleId;
                costs[_i].intCostId = objDR.getInt(0);
                costs[_i].strTitle = objDR.getString(1);
                // Column 2 holds an epoch value, and it is turned into a display string here, so
                // Cost.date is text, not a number.
                costs[_i].date = Utilities.convertEpochToFormattedDate(objDR.getLong(2));
                costs[_i].dblOdometer = objDR.getDouble(3);
                costs[_i].dblCost = objDR.getDouble(4);
                costs[_i].intCostType = objDR.getInt(5);
                costs[_i].intRecurringCostId = objDR.getInt(6);
                objDR.moveToNext();
            }
        }
        // The cursor and database are closed before the constructor returns, and from then on the
        // adapter keeps only the values it copied into costs.
        objDR.close();
        objDB.close();
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activityParent;

    }


    @Override
    public int getCount() {
        return this.numRows;
    }

    @Override
    public long getItemId(int i) {
        // The row id is the cost's database id, so item-click handlers receive intCostId directly.
        return costs[i].intCostId;
    }

    @Override
    public Object getItem(int i) {
        return costs[i];
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cost_list_item, null);

            // setup the view holder
            ViewHolder holder = new ViewHolder();
            holder.txtCostTitle = (TextView) convertView.findViewById(R.id.txtCostTitle);
            holder.txtCostDate = (TextView) convertView.findViewById(R.id.txtCostDate);
            holder.txtCostOdometer = (TextView) convertView.findViewById(R.id.txtCostOdometer);
            holder.txtCostPrice = (TextView) convertView.findViewById(R.id.txtCostPrice);
            holder.txtCostId = (TextView) convertView.findViewById(R.id.txtCostId);
            holder.txtCostCategory = (TextView) convertView.findViewById(R.id.txtCostCategory);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The "0.00" pattern always shows two decimals, so 12.5 is shown as "12.50".
        DecimalFormat dfFormat = new DecimalFormat("0.00");

        // Load the item's values
        holder.txtCostTitle.setText(costs[i].strTitle);
        holder.txtCostDate.setText(costs[i].date);
        // The cost's vehicle's distance type likewise indexes distances_abbr_array and must be
        // within its length.
        holder.txtCostOdometer.setText(costs[i].dblOdometer.toString() + " " + context.getResources().getStringArray(R.array.distances_abbr_array)[new Vehicle(context, costs[i].intVehicleId).intDistanceType]);
        String strCurrency = Utilities.getUserCurrency(getContext());
        holder.txtCostPrice.setText(strCurrency + dfFormat.format(costs[i].dblCost));
        holder.txtCostId.setText(costs[i].intCostId.toString());
        // intCostType indexes cost_type_array, so it must be below that array's length or this
        // line throws.
        String strCategory = " " + context.getResources().getStringArray(R.array.cost_type_array)[costs[i].intCostType];
        holder.txtCostCategory.setText(strCategory);
        return convertView;
    }

    /**
     * Holds the six text views that are looked up once for each inflated row, so a recycled row
     * skips findViewById.
     */
    static class ViewHolder {
        public TextView txtCostTitle;
        public TextView txtCostDate;
        public TextView txtCostOdometer;
        public TextView txtCostPrice;
        public TextView txtCostId;
        public TextView txtCostCategory;
    }

}
