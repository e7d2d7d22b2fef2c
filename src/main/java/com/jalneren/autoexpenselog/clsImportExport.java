/*
 * Writes one vehicle with its fillups and costs to a quoted CSV file, and reads such a file back
 * as a new vehicle with new child rows. The export builds its rows from the Vehicle, Fillup and
 * Cost loaders. The import parses each row and stores it through saveVehicle, saveFillup and
 * saveCost. Both sides share one layout: a first field naming the record kind, then that kind's
 * fields in a fixed order, so the column order in ExportToCSV and ImportFromCSV must change
 * together.
 */
package com.jalneren.autoexpenselog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class clsImportExport {

    Context context;

    public clsImportExport(Context context){
        this.context = context;
    }


    /**
     * Returns the export directory joined with the new file name. Errors are only logged, so the
     * path is returned even when writing failed, and the caller cannot tell success from the
     * return value.
     */
    public String ExportToCSV(Integer intVehicleId) {

        //get objects
        Vehicle objVehicle = new Vehicle(context,intVehicleId);
        Fillup[] objFillups = new Fillup(context).LoadByVehicleId(intVehicleId);
        Cost[] objCosts = new Cost(context).LoadByVehicleId(context,intVehicleId);

        //filename
        String filepath = null;
        String filename = "";

        try
        {
            filepath = Constants.FILES_EXPORT_DIRECTORY;
            File dir = new File(filepath);
            dir.mkdirs();

            // hh in this pattern is the hour on a 12-hour clock, and the name carries no AM/PM
            // part.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            Date date = new Date();
            filename = "carexport_" + dateFormat.format(date) + ".csv";

            File file = new File(dir, filename);
            file.createNewFile();
            // Each row below encloses every value in double quotes, joins the values with commas
            // and ends with CRLF. ImportFromCSV splits on the quote-comma pair, so it depends on
            // this quoting.
            FileWriter fw = new FileWriter(file);


            //write stuff.
            fw.write("\"Vehicle\",\"" + objVehicle.year + "\",\"" + objVehicle.make + "\",\"" + objVehicle.model + "\",\"" +
                     objVehicle.intConsumptionType + "\",\"" + objVehicle.intDistanceType + "\",\"" + objVehicle.intVolumeType + "\"\r\n");

            //Fillups
            for (Fillup objFillup: objFillups) {
                //dblOdometer, dblQuantity, dblUnitPrice, date, description, blnPartialFill
                fw.write("\"Fillup\",\"" + objFillup.dblOdometer + "\",\"" + objFillup.dblQuantity + "\",\"" + objFillup.dblUnitPrice + "\",\""  + objFillup.date + "\",\"" + objFillup.description + "\",\"" + objFillup.blnPartialFill + "\"\r\n");
            }

            //Costs
            for (Cost objCost: objCosts) {

                //intCostType, date, strTitle, strNote, dblCost, dblOdometer
                fw.write("\"Cost\",\"" + objCost.intCostType + "\",\"" + objCost.date + "\",\"" + objCost.strTitle + "\",\"" + objCost.strNote + "\",\"" + objCost.dblCost + "\",\""  + objCost.dblOdometer + "\"\r\n");
            }

            fw.flush();
            fw.close();


             // The path is joined as plain strings. It names the file written above only when
             // FILES_EXPORT_DIRECTORY ends with a path separator, and the returned path is built
             // the same way.
             File mediafile = new File(Constants.FILES_EXPORT_DIRECTORY + filename);
             // The scan broadcast asks the media scanner to index the finished file so other apps
             // can see it; flush and close must come first.
             Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
             Uri contentUri = Uri.fromFile(mediafile);
             mediaScanIntent.setData(contentUri);
             context.sendBroadcast(mediaScanIntent);

        }
        catch (IOException e)
        {
            Log.v("Export Error Message", e.getMessage());
        }

        catch(Exception ex) {

            Log.v("Export Error Message", ex.getMessage());
        }

        return filepath + filename;
    }



    /**
     * Returns false if the file is missing or any line fails to parse. Rows saved before the
     * failure stay in the database, so a failed import can leave a partial vehicle behind.
     */
    public Boolean ImportFromCSV(String importFile) {

        String strLine;
        Boolean blnResult = true;

        Vehicle objVehicle = new Vehicle();

        try {
            // The file name is joined to FILES_IMPORT_DIRECTORY with no separator, so the constant
            // must end with one.
            FileReader fileReader = new FileReader(Constants.FILES_IMPORT_DIRECTORY + importFile);

            BufferedReader objReader = new BufferedReader(fileReader);

            //get the vehicle part
            strLine = objReader.readLine();
            // Splitting on the quote-comma pair leaves each piece with a leading quote, and the
            // last piece also keeps its closing quote; the replace calls strip both. For
            // "Vehicle","2015","Ford" the pieces are "Vehicle, "2015 and "Ford". Index 0 is not
            // checked, so the first line is always read as the vehicle. In an empty file readLine
            // returns null, the split throws, and the method returns false.
            String strVehicle[] = strLine.split("\",");

            objVehicle.year = strVehicle[1].replace("\"","");
            objVehicle.make = strVehicle[2].replace("\"","");
            objVehicle.model = strVehicle[3].replace("\"","");
            objVehicle.intConsumptionType = Integer.valueOf(strVehicle[4].replace("\"",""));
            objVehicle.intDistanceType = Integer.valueOf(strVehicle[5].replace("\"",""));
            objVehicle.intVolumeType = Integer.valueOf(strVehicle[6].replace("\"",""));

            //save vehicle here.
            objVehicle.saveVehicle(context);

            //remaining lines are costs and fillups
            while ((strLine = objReader.readLine()) != null)   {

                // The vehicle is saved before this loop, so each child row can copy
                // objVehicle.intVehicleId as it stands after the save.
                String strColumn[] = strLine.split("\",");

                // Any row whose first field contains Cost is a cost, and every other row, whatever
                // its kind, is parsed as a fillup. A line with too few fields throws
                // ArrayIndexOutOfBoundsException, which ends the import with false.
                if (strColumn[0].contains("Cost")) {
                    Cost objCost = new Cost(context);

                    objCost.intVehicleId = objVehicle.intVehicleId;
                    objCost.intCostType = Integer.valueOf(strColumn[1].replace("\"", ""));
                    // The date stays text here, but saveCost parses it with Long.valueOf, so a
                    // cost date must be the epoch number that ExportToCSV writes.
                    objCost.date = strColumn[2].replace("\"", "");
                    objCost.strTitle = strColumn[3].replace("\"", "");
                    objCost.strNote = strColumn[4].replace("\"", "");
                    objCost.dblCost = Double.valueOf(strColumn[5].replace("\"", ""));
                    objCost.dblOdometer = Double.valueOf(strColumn[6].replace("\"", ""));

                    objCost.saveCost(context);

                } else {
                    Fillup objFillup = new Fillup(context);

                    objFillup.intVehicleId = objVehicle.intVehicleId;
                    objFillup.dblOdometer = Double.valueOf(strColumn[1].replace("\"", ""));
                    objFillup.dblQuantity = Double.valueOf(strColumn[2].replace("\"", ""));
                    objFillup.dblUnitPrice = Double.valueOf(strColumn[3].replace("\"", ""));
                    objFillup.date = strColumn[4].replace("\"", "");
                    objFillup.description = strColumn[5].replace("\"", "");
                    // The partial-fill field is optional, so rows with six fields still load.
                    // Boolean.valueOf gives true only for the text true in any letter case.
                    if (strColumn.length >= 7)
                    {
                        objFillup.blnPartialFill = Boolean.valueOf(strColumn[6].replace("\"", ""));
                    }

                    //save fillup
                    objFillup.saveFillup(context);

                }
            }
            objReader.close();
        }
        catch (FileNotFoundException e) {
            blnResult = false;
        }
        catch(Exception ex) {
            blnResult = false;
        }

        return blnResult;
    }
}
