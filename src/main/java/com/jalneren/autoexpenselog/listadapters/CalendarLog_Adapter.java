/*
 * Shows the fillups and costs logged for one date and the current vehicle as rows of a list. The
 * constructor runs one database query, copies each row into a Fillup or Cost held in a LogEntry
 * array, and closes the cursor and database, so later calls work only on that array. getCount,
 * getItem and getItemId read the array. getView binds each entry into one shared row layout and
 * chooses what to show by the entry's class.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneren.autoexpenselog.Constants;
import com.jalneren.autoexpenselog.DataBaseHelper;
import com.jalneren.autoexpenselog.R;
import com.jalneren.autoexpenselog.Utilities;

import java.text.DecimalFormat;
import java.util.Date;

public class CalendarLog_Adapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private Activity activity;

    private DataBaseHelper objDB;
    Cursor objDR;
    /**
     * Filled once by the constructor; numRows is its length and is also the count reported to the
     * list.
     */
    LogEntry[] entries;
    int numRows;
    Date startDate;
    Date endDate;

    /**
     * Scratch references used only while the constructor builds entries; getView uses its own
     * locals.
     */
    Cost cost;
    Fillup fillup;

    public CalendarLog_Adapter(Context mContext, Activity mActivity, Date dateSelected) {
        // Resource id 0 and no backing list leave ArrayAdapter's own list empty, which is why
        // getCount, getItem and getItemId are overridden to use entries.
        super(mContext,0);

        objDB = new DataBaseHelper(mContext);
        objDB.openDataBase();
        objDR = objDB.getEntriesByDate(dateSelected,Utilities.getCurrentVehicleId(getContext()));

        Log.v("Log Date",dateSelected.toString());

        numRows = objDR.getCount();
        this.activity = mActivity;
        this.context = mContext;


        entries = new LogEntry[numRows];

        Log.v("Log Count",String.valueOf(objDR.getCount()));

        if (objDR.getCount() > 0) {
            objDR.moveToFirst();

            // Filling from the last index down reverses the cursor order. Query rows A, B, C end
            // up as entries C, B, A, so the list shows them in reverse query order.
            for (int i = numRows - 1; i >= 0; i--) {
                //is this record a fillup or a cost
                if (objDR.getInt(0) == Constants.ENTRY_FILLUP) {
                    //if 0, fillup
                    fillup = new Fillup(this.getContext());

                    //load fillup from item
                    fillup.intVehicleId = Utilities.getCurrentVehicleId(getContext());
                    // Column 0 gives the kind, and the other columns mean different things per
                    // kind. For a fillup, 1 is the id, 2 the epoch date, 3 the odometer, 5 the
                    // quantity, 6 the distance, 7 the unit price, 8 the partial flag and 9 the
                    // description; column 4 is not read.
                    fillup.intFillupId = objDR.getInt(1);
                    fillup.date = Utilities.convertEpochToFormattedDate(objDR.getLong(2));
                    fillup.lngDate = objDR.getLong(2);
                    fillup.dblOdometer = objDR.getDouble(3);
                    fillup.dblQuantity = objDR.getDouble(5);
                    fillup.dblDistance = objDR.getDouble(6);
                    fillup.dblUnitPrice = objDR.getDouble(7);

                    // Only the value 1 marks a partial fill; 0 or any other number means a full
                    // one.
                    if (objDR.getInt(8) == 1) {
                        fillup.blnPartialFill = true;
                    } else {
                        fillup.blnPartialFill = false;
                    }

                    fillup.description = objDR.getString(9);

                    //add it to array
                    entries[i] = fillup;
                } else {
                    //if not 0, it is a cost.
                    cost = new Cost(this.getContext());

                    //load properties from objDR
                    cost.intVehicleId = Utilities.getCurrentVehicleId(getContext());
                    // For a cost, 1 is the id, 2 the title, 3 the epoch date, 4 the odometer, 5
                    // the amount, 6 the cost type and 7 the recurring cost id.
                    cost.intCostId = objDR.getInt(1);
                    cost.strTitle = objDR.getString(2);
                    cost.date = Utilities.convertEpochToFormattedDate(objDR.getLong(3));
                    cost.lngDate = objDR.getLong(3);
                    cost.dblOdometer = objDR.getDouble(4);
                    cost.dblCost = objDR.getDouble(5);
                    cost.intCostType = objDR.getInt(6);
                    cost.intRecurringCostId = objDR.getInt(7);

                    //add it to array
                    entries[i] = cost;
                }
                objDR.moveToNext();
            }
        }
        // Closing here is possible because every value has been copied into entries, so the
        // adapter keeps no open cursor.
        objDR.close();
        objDB.close();

        mInflater = LayoutInflater.from(mContext);
        this.context = mContext;
        this.activity = mActivity;
    }

    @Override
    public int getCount() {
        return numRows;
    }

    @Override
    public Object getItem(int i) {
        return entries[i];
    }

    @Override
    public long getItemId(int i) {

        // The class comparison is exact, so anything that is not exactly a Fillup is cast to Cost.
        // Ids come from two tables, so a fillup and a cost can return the same id; the row's
        // txtEntryTypeId tells them apart.
        if (entries[i].getClass() == Fillup.class) {
            return ((Fillup) entries[i]).intFillupId;
        }
        else {
            return ((Cost) entries[i]).intCostId;
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup){

        EntryViewHolder viewHolder;

        // Both kinds inflate the same layout and holder, so a recycled view from either kind can
        // be reused. Each branch sets the visibility of llFillup and txtEntryDescription, and the
        // text of txtEntryType, to hide what the other kind showed.
        if (entries[position].getClass() == Fillup.class) {
            Fillup fillup = (Fillup) entries[position];
            if (view == null) {

                //inflate my custom layout
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.entry_list_item, null);

                viewHolder = new EntryViewHolder();

                viewHolder.txtEntryType = (TextView) view.findViewById(R.id.txtEntryType);
                viewHolder.txtEntryPrice = (TextView) view.findViewById(R.id.txtEntryPrice);
                viewHolder.txtEntryOdometer = (TextView) view.findViewById(R.id.txtEntryOdometer);
                viewHolder.txtFillupQuantity = (TextView) view.findViewById(R.id.txtFillupQuantity);
                viewHolder.llFillup = (LinearLayout) view.findViewById(R.id.llFillup);
                viewHolder.txtFillupUnitPrice = (TextView) view.findViewById(R.id.txtFillupUnitPrice);
                viewHolder.txtEntryId = (TextView) view.findViewById(R.id.txtEntryId);
                viewHolder.txtEntryTypeId = (TextView) view.findViewById(R.id.txtEntryTypeId);
                viewHolder.txtEntryDescription = (TextView) view.findViewById(R.id.txtEntryDescription);
                viewHolder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

                // The holder is stored as the view's tag so that a recycled view skips the
                // findViewById lookups.
                view.setTag(viewHolder);
            } else {
                viewHolder = (EntryViewHolder) view.getTag();
            }

            DecimalFormat df = new DecimalFormat("0.00");

            //get the vehicle
            Vehicle objVehicle = new Vehicle(context,fillup.intVehicleId);

            viewHolder.txtEntryTypeId.setText(String.valueOf(Constants.ENTRY_FILLUP));
            viewHolder.txtEntryId.setText(fillup.intFillupId.toString());
            // The description line is used only by costs, so fillups hide it and clear the type
            // text.
            viewHolder.txtEntryDescription.setVisibility(View.GONE);
            viewHolder.txtEntryType.setText("");


            String volumeType = "";

            try {
               // If the vehicle's volume type is not a valid index into volume_array, the
               // exception is swallowed and the quantity shows with no unit.
               volumeType  = " " + context.getResources().getStringArray(R.array.volume_array)[objVehicle.intVolumeType];
            }
            catch(Exception ex) {
                //do nothing.
            }

            viewHolder.llFillup.setVisibility(View.VISIBLE);
            viewHolder.txtFillupQuantity.setText(df.format(fillup.dblQuantity) + volumeType);

            String distanceType = "";

            try {
                distanceType = " " + context.getResources().getStringArray(R.array.distances_array)[objVehicle.intDistanceType];
            }
            catch(Exception ex) {
                //do nothing.
            }

            //get type of measurements
            viewHolder.txtEntryOdometer.setText(df.format(fillup.dblOdometer) + distanceType);

            // The row price is derived rather than stored: 40 units at 1.25 give 50.00 after the
            // 0.00 format.
            Double dblCost = fillup.dblUnitPrice * fillup.dblQuantity;
            String strCurrency = Utilities.getUserCurrency(getContext());

            viewHolder.txtEntryPrice.setText(strCurrency + df.format(dblCost));
            // The unit price gets three decimals, so 1.259 shows as 1.259 instead of rounding to
            // 1.26.
            DecimalFormat dfFillupDetails = new DecimalFormat("0.000");
            viewHolder.txtFillupUnitPrice.setText(strCurrency + dfFillupDetails.format(fillup.dblUnitPrice));

            viewHolder.imgIcon.setImageDrawable(this.getContext().getDrawable(R.drawable.gas_pump));

            try {
                Log.v("Fill Date", fillup.lngDate.toString());
            }
            catch(Exception e) {
                Log.v("Fill Date", "NULL");
            }

        } else {
            //otherwise is a cost

            Cost cost = (Cost) entries[position];

            if (view == null) {

                //inflate my custom layout
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.entry_list_item, null);

                viewHolder = new EntryViewHolder();

                viewHolder.txtEntryType = (TextView) view.findViewById(R.id.txtEntryType);
                viewHolder.txtEntryPrice = (TextView) view.findViewById(R.id.txtEntryPrice);
                viewHolder.txtEntryOdometer = (TextView) view.findViewById(R.id.txtEntryOdometer);
                viewHolder.txtFillupQuantity = (TextView) view.findViewById(R.id.txtFillupQuantity);
                viewHolder.llFillup = (LinearLayout) view.findViewById(R.id.llFillup);
                viewHolder.txtFillupUnitPrice = (TextView) view.findViewById(R.id.txtFillupUnitPrice);
                viewHolder.txtEntryId = (TextView) view.findViewById(R.id.txtEntryId);
                viewHolder.txtEntryTypeId = (TextView) view.findViewById(R.id.txtEntryTypeId);
                viewHolder.txtEntryDescription = (TextView) view.findViewById(R.id.txtEntryDescription);
                viewHolder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

                view.setTag(viewHolder);
            } else {
                viewHolder = (EntryViewHolder) view.getTag();
            }

            try {
                Log.v("Cost",cost.strTitle);
                Log.v("Cost Date", cost.lngDate.toString());
            }
            catch(Exception e) {
                Log.v("Cost Date", "NULL");
            }

            DecimalFormat df = new DecimalFormat("0.00");
            viewHolder.txtEntryDescription.setText(cost.strTitle);
            // A title that is empty or only spaces hides the description line, so the row shows no
            // blank gap.
            viewHolder.txtEntryDescription.setVisibility(cost.strTitle.trim().isEmpty() ? View.GONE : View.VISIBLE);

            //get type of measurements
            viewHolder.txtEntryOdometer.setText(cost.dblOdometer.toString() + " " + context.getResources().getStringArray(R.array.distances_abbr_array)[new Vehicle(context, cost.intVehicleId).intDistanceType]);

            String strCurrency = Utilities.getUserCurrency(getContext());
            // Hides the quantity and unit price block that a recycled fillup row may have shown.
            viewHolder.llFillup.setVisibility(View.GONE);
            viewHolder.txtEntryPrice.setText(strCurrency + df.format(cost.dblCost));
            viewHolder.txtEntryId.setText(cost.intCostId.toString());
            viewHolder.txtEntryTypeId.setText(String.valueOf(Constants.ENTRY_COSTS));
            // intCostType is used directly as an index into cost_type_array.
            viewHolder.txtEntryType.setText(" " + this.getContext().getResources().getStringArray(R.array.cost_type_array)[cost.intCostType]);
            viewHolder.imgIcon.setImageDrawable(this.getContext().getDrawable(R.drawable.costs));
        }
        return view;
    }

    /**
     * Caches the child views of one row layout; both branches of getView fill this same holder.
     */
    static class EntryViewHolder {
        public TextView txtEntryType;
        public TextView txtEntryPrice;
        public TextView txtEntryOdometer;
        public TextView txtFillupQuantity;
        public LinearLayout llFillup;
        public TextView txtFillupUnitPrice;
        public TextView txtEntryId;
        public TextView txtEntryTypeId;
        public TextView txtEntryDescription;
        public ImageView imgIcon;
    }
}
