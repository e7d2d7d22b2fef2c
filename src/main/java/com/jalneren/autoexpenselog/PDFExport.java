/*
 * Renders a vehicle's cost and fillup logs, plus the statistics, totals, averages, comparison and
 * expense report screens, into PDF files in one folder using iText. Each public Export method
 * creates a Document, binds a PdfWriter to a FileOutputStream, opens the document and adds
 * metadata. It then passes the document to a private builder, closes it and broadcasts a
 * media-scanner request for the new file. Each builder nests a PdfPTable inside a header
 * Paragraph; the log builders load entries from storage for the current vehicle and date range,
 * while the report builders copy the text the report views currently show. Every method reads the
 * static context, so a PDFExport must be constructed before the first static call. Each export
 * returns the written path, or the empty string when anything inside it throws.
 */
package com.jalneren.autoexpenselog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Holds no instance state: the fonts and the context are static, so every call shares them, and
 * the exports work on the same context whichever instance set it last.
 */
public class PDFExport {
    private static String FILE = "c:/temp/FirstPdf.pdf";
    
    /**
     * Bold 18-point Helvetica, used for every title line in the report headers.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 18,
            Font.BOLD);
    /**
     * Red 12-point Helvetica, used by the comparison export for a difference cell whose on-screen
     * text colour is exactly Color.RED.
     */
    private static Font redFont = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
        Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
        Font.BOLD);
    
    /**
     * Read by every static method for resources, the current vehicle lookups and the media-scanner
     * broadcast. The constructor is the only place in this class that sets it, so each new
     * instance replaces the context that all later exports use.
     */
    static Context context;
    
    /**
     * Exists only to store the context for the static methods; callers construct one and then call
     * the static Export methods.
     */
    public PDFExport(Context c) {
    	context = c; 
    }

	/**
	 * Writes the current vehicle's cost list to a PDF and returns its path. Any exception is
	 * caught here, and the caller then gets the empty string.
	 */
	public static String ExportCosts(Cost cost, Date startDate, Date endDate) {
        Document document;
        // Stays empty if the vehicle name lookup throws before the path is built; the catch also
        // resets it for failures after that point, so a partly built path is never returned.
        String strPath = "";

        try
        {
        	document = new Document();

        	// Constants.FILES_PDF_DIRECTORY is the folder that all seven exports write into.
        	File dir = new File(Constants.FILES_PDF_DIRECTORY);
        	// mkdirs creates any missing parent folders too; its boolean result is ignored, so a
        	// folder that can't be made only shows up when the FileOutputStream below throws, and
        	// the catch turns that into the empty path.
        	dir.mkdirs();

        	// Only spaces become underscores, so "My Car" gives "My_Car"; any other character of
        	// the vehicle name passes into the file name as it is.
        	String strCurrentVehicle = Utilities.getCurrentVehicleName(context).replace(" ", "_");
        	// The start date's epoch milliseconds make the name, so vehicle My_Car with start time
        	// 1000 gives My_Car_costs_1000.pdf in the PDF folder. A second export with the same
        	// start date, whatever its end date, reuses that name, and FileOutputStream truncates
        	// and overwrites the earlier file.
        	strPath = dir + "/" + strCurrentVehicle + "_costs_" + startDate.getTime() + ".pdf";
			// getInstance attaches the writer to both the document and the stream, and it has to
			// run before open(): iText writes content only through writers that are attached when
			// the document opens.
			PdfWriter.getInstance(document, new FileOutputStream(strPath));
			// open() has to come before any add call in the builder, because iText throws if
			// content is added to a Document that isn't open.
			document.open();
			addMetaData(document);
			// Builds all of the page content. If it throws, for example because a cost type index
			// is past the end of its string array, close and the broadcast below are skipped and
			// the catch returns the empty path.
			exportCosts(document, cost, startDate, endDate);
	        // close() writes the PDF trailer and, with the writer's default settings, also closes
	        // the FileOutputStream; the file is only a complete PDF once this returns.
	        document.close();
	        
	        // Rebuilds a File from the path string only so that a file Uri can be derived for the
	        // scan request.
	        File f = new File(strPath);

	        // Asks the media scanner to index the new file so that it appears in the media store
	        // for other apps; the request is sent only after close, so the scanner sees the
	        // finished file.
	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
        	strPath = "";
        }
        
        return strPath;
	}
	
	/**
	 * Follows the same steps as ExportCosts, but puts "_fillups_" in the name and has
	 * exportEntries build the body. Any exception, including one from the storage load or a bad
	 * unit index, ends in the empty string.
	 */
	public static String ExportFillups(Fillup fpFillup, Date startDate, Date endDate) {
        Document document;
        String strPath = "";

        try
        {
        	document = new Document();

        	File dir = new File(Constants.FILES_PDF_DIRECTORY);
        	dir.mkdirs();

        	String strCurrentVehicle = Utilities.getCurrentVehicleName(context).replace(" ", "_");
        	// For example, vehicle My_Car with start time 1000 gives My_Car_fillups_1000.pdf;
        	// because the infix differs, a costs export for the same range never overwrites it.
        	strPath = dir + "/" + strCurrentVehicle + "_fillups_" + startDate.getTime() + ".pdf";
			PdfWriter.getInstance(document, new FileOutputStream(strPath));
			document.open();
			addMetaData(document);
			exportEntries(document, fpFillup, startDate, endDate);
	        document.close();
	        
	        File f = new File(strPath);

	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
        	// Any failure, whether in the path, the writer, the builder or the broadcast, lands
        	// here, and the caller gets the empty string with no cause attached.
        	strPath = "";
        }
        
        return strPath;
	}
	
	/**
	 * Exports the statistics screen as displayed. It takes no dates: both the file name and the
	 * title come from the text in rptStats.lblDateRange, so the PDF matches what the screen shows
	 * when this is called.
	 */
	public static String ExportReportStats(Report_Statistics rptStats) {
        Document document;
        String strPath = "";
        
        try
        {
        	document = new Document();

        	File dir = new File(Constants.FILES_PDF_DIRECTORY);
        	dir.mkdirs();

        	String strCurrentVehicle = Utilities.getCurrentVehicleName(context).replace(" ", "_");
        	// The label text goes into the file name unchanged, and only the vehicle name gets
        	// spaces replaced. Any character in the label becomes part of the path, and a name
        	// that can't be opened makes FileOutputStream throw, so the method returns the empty
        	// string.
        	String strReport = rptStats.lblDateRange.getText().toString();
        	// Two statistics exports for the same displayed range and vehicle produce the same
        	// name, and the second one overwrites the first.
        	strPath = dir + "/" + strCurrentVehicle + "_stats_" + strReport + ".pdf";
			PdfWriter.getInstance(document, new FileOutputStream(strPath));
			document.open();
			addMetaData(document);
			exportRptStats(document, rptStats);
	        document.close();
	        
	        File f = new File(strPath);

	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
        	strPath = "";
        }
        
        return strPath;
	}
	
	/**
	 * Follows the same steps as ExportReportStats for the totals screen, with "_totals_" in the
	 * name and exportRptTotals building the body.
	 */
	public static String ExportReportTotals(Report_Totals rptTotals) {
        Document document;
        String strPath = "";

        try
        {
        	document = new Document();

        	File dir = new File(Constants.FILES_PDF_DIRECTORY);
        	dir.mkdirs();

        	String strCurrentVehicle = Utilities.getCurrentVehicleName(context).replace(" ", "_");
        	String strReport = rptTotals.lblDateRange.getText().toString();
        	// For example, vehicle My_Car with label text R gives My_Car_totals_R.pdf; only this
        	// label and the vehicle name set the name, so totals for the same displayed range
        	// overwrite each other.
        	strPath = dir + "/" + strCurrentVehicle + "_totals_" + strReport + ".pdf";
			PdfWriter.getInstance(document, new FileOutputStream(strPath));
			document.open();
			addMetaData(document);
			exportRptTotals(document, rptTotals);
	        document.close();
	        
	        File f = new File(strPath);

	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
        	strPath = "";
        }

		return strPath;
        
	}
	
	/**
	 * Follows the same steps for the averages screen, with the range label read from rptAvg and
	 * exportRptAverages building the body.
	 */
	public static String ExportReportAverages(Report_Averages rptAvg) {
        Document document;
        String strPath = "";

        try
        {
        	document = new Document();

        	File dir = new File(Constants.FILES_PDF_DIRECTORY);
        	dir.mkdirs();

        	String strCurrentVehicle = Utilities.getCurrentVehicleName(context).replace(" ", "_");
        	String strReport = rptAvg.lblDateRange.getText().toString();
        	// The "_avg_" infix keeps this file apart from the stats, totals and expense files for
        	// the same label.
        	strPath = dir + "/" + strCurrentVehicle + "_avg_" + strReport + ".pdf";

        	PdfWriter.getInstance(document, new FileOutputStream(strPath));
			document.open();
			addMetaData(document);
			exportRptAverages(document, rptAvg);
	        document.close();
	        
	        File f = new File(strPath);

	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
        	strPath = "";
        }
        
        return strPath;
	}
	
	/**
	 * Exports the comparison screen, which shows two ranges. Only the first range's first label,
	 * lblDateRange1_1, names the file.
	 */
	public static String ExportReportComparison(Report_Comparison rptComp) {
        Document document;
        String strPath = "";

        try
        {
        	document = new Document();

        	File dir = new File(Constants.FILES_PDF_DIRECTORY);
        	dir.mkdirs();

        	String strCurrentVehicle = Utilities.getCurrentVehicleName(context).replace(" ", "_");
        	String strReport = rptComp.lblDateRange1_1.getText().toString();
        	// Comparisons that share lblDateRange1_1 but differ in the second range get the same
        	// "_cpr_" name, and the later one overwrites the earlier.
        	strPath = dir + "/" + strCurrentVehicle + "_cpr_" + strReport + ".pdf";

        	PdfWriter.getInstance(document, new FileOutputStream(strPath));
			document.open();
			addMetaData(document);
			exportRptComparison(document, rptComp);
	        document.close();
	        
	        File f = new File(strPath);

	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
        	strPath = "";
        }
        
        return strPath;
	}
	
	/**
	 * Follows the same steps for the expense breakdown screen, reading lblDateRange from rptExp
	 * for the name and passing the view to exportRptExpenses.
	 */
	public static String ExportReportExpenses(Report_Expenses_Telerik rptExp) {
        Document document;
        String strPath = "";

        try
        {
        	document = new Document();

        	File dir = new File(Constants.FILES_PDF_DIRECTORY);
        	dir.mkdirs();

        	String strCurrentVehicle = Utilities.getCurrentVehicleName(context).replace(" ", "_");
        	String strReport = rptExp.lblDateRange.getText().toString();
        	// The "_exp_" infix separates this file from the other report files that are named
        	// from the same range label.
        	strPath = dir + "/" + strCurrentVehicle + "_exp_" + strReport + ".pdf";

        	PdfWriter.getInstance(document, new FileOutputStream(strPath));
			document.open();
			addMetaData(document);
			exportRptExpenses(document, rptExp);
	        document.close();
	        
	        File f = new File(strPath);

	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
        	// This is the only export that prints the caught exception before returning the empty
        	// string.
        	e.printStackTrace();
        	strPath = "";
        }
        
        return strPath;
	}

	// author and creator metadata of the PDF
	private static void addMetaData(Document document) {
		// Sets the Author and Creator info fields to the same fixed string for every export. It is
		// called right after open() and before any content is added.
		document.addAuthor("Acme Software");
		document.addCreator("Acme Software");
	}
	
	/**
	 * Builds a two-column table with ten cells per cost, which makes five rows: date | type,
	 * odometer | amount, title | blank, blank | note, then a bottom-bordered pair that rules off
	 * the entry. Each entry must add an even number of cells, or every later entry shifts by one
	 * column.
	 */
	private static void exportCosts(Document document, Cost c, Date startDate, Date endDate) throws DocumentException {

		// get the cost entries
    	Cost[] arrExistingCosts = c.LoadByVehicleId(context, Utilities.getCurrentVehicleId(context), startDate, endDate);
		
		// report header
		Paragraph reportHeader = new Paragraph();
		// The header holds three catFont title lines (vehicle name, section title, and the
		// long-form start and end dates), each followed by one blank line. The table is nested in
		// this paragraph at the end, so the whole block reaches the document in a single add.
		reportHeader.add(new Paragraph(Utilities.getCurrentVehicleName(context), catFont));
		addEmptyLine(reportHeader, 1);
		reportHeader.add(new Paragraph(context.getResources().getString(R.string.mainmenu_othercosts), catFont));
		addEmptyLine(reportHeader, 1);
		reportHeader.add(new Paragraph(Utilities.formatFullDateLong(context, startDate) + " - " + Utilities.formatFullDateLong(context, endDate), catFont));
		addEmptyLine(reportHeader, 1);
		
        // Two columns spanning the full text width; the per-entry cell count below only keeps its
        // rows if this stays at two.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
		
		Vehicle vehicle;
		vehicle = new Vehicle();
		// Loaded once before the loop; only its intDistanceType is used here, as the index into
		// distances_abbr_array for every odometer cell.
		vehicle.loadByVehicleId(context, Utilities.getCurrentVehicleId(context));
		
		// Walks from the last index down to 0, so entries are printed in the reverse of the order
		// LoadByVehicleId returned them. An empty array adds no cells, and the table goes into the
		// header empty.
		for (int i = arrExistingCosts.length-1; i >= 0; i--) {
			
            PdfPCell cell;

            // date
            cell = new PdfPCell(new Phrase(Utilities.convertEpochToFormattedDate(arrExistingCosts[i].lngDate)));
            // Every cell of an entry has NO_BORDER, so the only lines drawn are the bottom edges
            // of the two closing cells.
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // cost type
            Resources res = context.getResources();
    		// The resources and string arrays are fetched again on every pass. The stored cost
    		// type is used directly as an index, so a value outside the array throws
    		// ArrayIndexOutOfBoundsException, which the caller's catch turns into the empty path.
    		String[] costTypeArray = res.getStringArray(R.array.cost_type_array);
            cell = new PdfPCell(new Phrase(costTypeArray[arrExistingCosts[i].intCostType]));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // odometer
    		String[] abbrArray = res.getStringArray(R.array.distances_abbr_array);
        	// The vehicle's distance type picks the unit label; it is the same for every entry
        	// because the vehicle is loaded only once.
        	String abbr = abbrArray[vehicle.intDistanceType];
            // The odometer is a double joined by string concatenation, so it prints in Java's
            // default form with no rounding, for example 12345.0 followed by a space and the unit
            // label.
            cell = new PdfPCell(new Phrase(arrExistingCosts[i].dblOdometer + " " + abbr));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // cost
    		java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
            // The currency symbol is joined to the amount with no space, unlike the fillup export.
            // DecimalFormat("0.00") keeps two places and a leading zero, so 12.5 gives 12.50, and
            // its default HALF_EVEN rounding turns 0.125 into 0.12.
            cell = new PdfPCell(new Phrase(Utilities.getUserCurrency(context) + df.format(arrExistingCosts[i].dblCost)));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // Title
            cell = new PdfPCell(new Phrase(arrExistingCosts[i].strTitle));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // spacer
            cell = new PdfPCell(new Phrase(""));
            // Blank right-hand cell that keeps the title alone on its row, so the note cell that
            // follows starts the next row.
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // notes
            cell = new PdfPCell(new Phrase(arrExistingCosts[i].strNote));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // spacer
            cell = new PdfPCell(new Phrase(""));
            // Pads the note's row to two cells; without it, the two ruled cells below would start
            // mid-row and every later entry would shift by one column.
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // add two empties with a bottom border to separate entries
            cell = new PdfPCell(new Phrase(""));
            // Rectangle.BOTTOM draws only the lower edge, so the two cells together give a
            // full-width rule under each entry.
            cell.setBorder(Rectangle.BOTTOM);
            table.addCell(cell);
            
            cell = new PdfPCell(new Phrase(""));
            cell.setBorder(Rectangle.BOTTOM);
            table.addCell(cell);
            
		}
		
		// The table goes into the header paragraph rather than the document, so the document.add
		// below places the header and the table together.
		reportHeader.add(table);
        document.add(reportHeader);
        
	}
	
	/**
	 * Builds the fillup log for the date range with the same header and two-column layout as
	 * exportCosts. Each fillup gets ten cells, making five rows: date | cost, odometer | quantity,
	 * distance since the previous entry | unit price, consumption | note, and then the ruled pair.
	 * Every branch below adds exactly one cell, so the count per entry stays even and all later
	 * rows keep their columns.
	 */
	private static void exportEntries(Document document, Fillup fp, Date startDate, Date endDate) throws DocumentException {

		// get the fillup entries
    	Fillup[] arrExistingFillups = fp.LoadByVehicleId(Utilities.getCurrentVehicleId(context), startDate, endDate);
		
		// report header
		Paragraph reportHeader = new Paragraph();
		// The three title lines match the cost export, except that the section title comes from
		// mainmenu_fillups.
		reportHeader.add(new Paragraph(Utilities.getCurrentVehicleName(context), catFont));
		addEmptyLine(reportHeader, 1);
		reportHeader.add(new Paragraph(context.getResources().getString(R.string.mainmenu_fillups), catFont));
		addEmptyLine(reportHeader, 1);
		reportHeader.add(new Paragraph(Utilities.formatFullDateLong(context, startDate) + " - " + Utilities.formatFullDateLong(context, endDate), catFont));
		addEmptyLine(reportHeader, 1);
		
        // Two full-width columns; the ten cells per entry depend on this count to form five
        // complete rows.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
		
		Vehicle vehicle;
		vehicle = new Vehicle();
		// Its intDistanceType, intVolumeType and intConsumptionType pick the unit labels and the
		// consumption formula for every row.
		vehicle.loadByVehicleId(context, Utilities.getCurrentVehicleId(context));
		
		// Runs from the last index down. The distance and consumption cells compare entry i with
		// entry i-1, which is the next entry printed.
		for (int i = arrExistingFillups.length-1; i >= 0; i--) {
			
            PdfPCell cell;

            // date
            cell = new PdfPCell(new Phrase(arrExistingFillups[i].date));
            // The date is the fillup's date field used as it is, with no formatting applied here.
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // cost
    		java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
            // The cost isn't stored; it is computed as quantity times unit price and formatted to
            // two places. For example, 40.0 × 1.459 = 58.36, printed as the currency, a space,
            // then 58.36.
            cell = new PdfPCell(new Phrase(Utilities.getUserCurrency(context) + " " + df.format(arrExistingFillups[i].dblQuantity * arrExistingFillups[i].dblUnitPrice)));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // odometer
    		Resources res = context.getResources();
    		String[] abbrArray = res.getStringArray(R.array.distances_abbr_array);
        	// The distance unit label, chosen by the vehicle's distance type, is looked up once
        	// per entry and reused by the distance cell below.
        	String abbr = abbrArray[vehicle.intDistanceType];
            cell = new PdfPCell(new Phrase(arrExistingFillups[i].dblOdometer + " " + abbr));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // quantity
    		String[] volumeArray = res.getStringArray(R.array.volume_array);
        	// abbr now holds the volume label from volume_array; the distance branch below sets it
        	// back to the distance label before using it.
        	abbr = volumeArray[vehicle.intVolumeType];
            // The quantity prints as a raw double, so 40 appears as 40.0, followed by the volume
            // label.
            cell = new PdfPCell(new Phrase(arrExistingFillups[i].dblQuantity + " " + abbr));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // distance traveled
            if (i > 0) {
                // Distance is this entry's odometer minus the previous array entry's, so 10450.0 -
                // 10000.0 = 450.0 prints as "+450.0" and the unit. It is positive only when the
                // array is in ascending odometer order.
                Double distance = arrExistingFillups[i].dblOdometer - arrExistingFillups[i-1].dblOdometer;
                abbr = abbrArray[vehicle.intDistanceType];
            	cell = new PdfPCell(new Phrase("+" + distance + " " + abbr));
            } else {
            	// Index 0 has no earlier entry to subtract from, so it gets a blank cell, which
            	// keeps the entry at ten cells.
            	cell = new PdfPCell(new Phrase(""));
            }
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // unit price
            cell = new PdfPCell(new Phrase(Utilities.getUserCurrency(context) + " " + arrExistingFillups[i].dblUnitPrice + "/" + volumeArray[vehicle.intVolumeType]));
            // The unit price isn't rounded: the currency, a space, the raw double, a slash and the
            // volume label.
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // consumption
            if (i == 0 || arrExistingFillups[i].blnPartialFill) {
            	// The first entry has no previous odometer, and partial fills get no rate; both
            	// cases still add one blank cell.
            	cell = new PdfPCell(new Phrase(""));
            } else {
            	// The same odometer difference as the distance cell, computed again because the
            	// earlier value is scoped to that if block.
            	Double distance = arrExistingFillups[i].dblOdometer - arrExistingFillups[i-1].dblOdometer;
            	// getConsumptionRate returns the text to print, based on the vehicle's consumption
            	// type, the distance just computed and the vehicle's distance unit.
            	String consumption = arrExistingFillups[i].getConsumptionRate(vehicle.intConsumptionType, distance, vehicle.intDistanceType);	
            	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            	cell = new PdfPCell(new Phrase(consumption));
            }
            // Both branches leave exactly one new cell in cell, so the border setting and the add
            // below run once either way.
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // notes
            cell = new PdfPCell(new Phrase(arrExistingFillups[i].description));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // add two empties with a bottom border to separate entries
            cell = new PdfPCell(new Phrase(""));
            // The two BOTTOM-bordered blanks close the entry with a full-width rule, as in the
            // cost export.
            cell.setBorder(Rectangle.BOTTOM);
            table.addCell(cell);
            
            cell = new PdfPCell(new Phrase(""));
            cell.setBorder(Rectangle.BOTTOM);
            table.addCell(cell);
            
		}
		
		reportHeader.add(table);
        document.add(reportHeader);
        
	}
	
	/**
	 * Copies the expense breakdown screen into a two-column table of nine label/amount rows, from
	 * fuel through other. The amounts are the text of the screen's views at call time, so the PDF
	 * repeats the screen's own formatting and currency.
	 */
	private static void exportRptExpenses(Document document, Report_Expenses_Telerik rptExpenses) throws DocumentException, MalformedURLException, IOException {
		
		// report header
		Paragraph reportHeader = new Paragraph();
		reportHeader.add(new Paragraph(Utilities.getCurrentVehicleName(context), catFont));
		addEmptyLine(reportHeader, 1);
		// The title is the expenses entry of stats_titles_array, chosen by
		// Constants.REPORT_EXPENSES, followed by a space and the range label's text.
		reportHeader.add(new Paragraph(context.getResources().getStringArray(R.array.stats_titles_array)[Constants.REPORT_EXPENSES] + " " + rptExpenses.lblDateRange.getText().toString(), catFont));
		addEmptyLine(reportHeader, 1);
        
        // Unlike the log tables, these cells keep iText's default full border, so each label and
        // value is drawn in a box.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        
        // Every row takes exactly one left-aligned localized label and one right-aligned value
        // from the matching view, which keeps each later pair in its own row.
        PdfPCell cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseFuel)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(rptExpenses.txtFuel.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseAccessories)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(rptExpenses.txtAccessories.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseFines)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptExpenses.txtFines.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseInsurance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptExpenses.txtInsurance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseLicense)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptExpenses.txtLicense.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseMaintenance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptExpenses.txtMaintenance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseParking)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptExpenses.txtParking.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseRegistration)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptExpenses.txtRegistration.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseOther)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptExpenses.txtOther.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
                
		// As in the log exports, the table rides inside the header paragraph and reaches the
		// document in one add.
		reportHeader.add(table);
        document.add(reportHeader);
        
	}
	
	/**
	 * Builds a four-column table from the comparison screen: two heading rows for the two ranges,
	 * one row per expense category with both amounts and the difference, a blank row, and then the
	 * grand total. Each row adds exactly four cells; adding or dropping one would shift every
	 * following cell by a column.
	 */
	private static void exportRptComparison(Document document, Report_Comparison rptComp) throws DocumentException {
		
		// report header
		Paragraph reportHeader = new Paragraph();
		reportHeader.add(new Paragraph(Utilities.getCurrentVehicleName(context), catFont));
		addEmptyLine(reportHeader, 1);
		// The title is only the comparison entry of stats_titles_array; the range labels appear in
		// the heading rows instead.
		reportHeader.add(new Paragraph(context.getResources().getStringArray(R.array.stats_titles_array)[Constants.REPORT_COMPARISON], catFont));
		addEmptyLine(reportHeader, 1);

        // Four full-width columns: category label, first amount, second amount and difference.
        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(100);
         
        // The top-left cell is empty, so the range headings sit above the two amount columns.
        PdfPCell emptyCell = new PdfPCell(new Phrase(""));
        	emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(emptyCell);
        
        // The first heading row puts lblDateRange2_1 over column two, lblDateRange1_1 over column
        // three and the difference caption over column four; the second heading row continues each
        // range with its _2 label.
        PdfPCell cell = new PdfPCell(new Phrase(rptComp.lblDateRange2_1.getText().toString()));
        	cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptComp.lblDateRange1_1.getText().toString()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    table.addCell(cell);
	    
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.report_difference)));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    table.addCell(cell);

		 // Starts the second heading row; the empty cell added in column four at its end completes
		 // that row.
		 emptyCell = new PdfPCell(new Phrase(""));
			emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(emptyCell);
		
        cell = new PdfPCell(new Phrase(rptComp.lblDateRange2_2.getText().toString()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptComp.lblDateRange1_2.getText().toString()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    table.addCell(cell);
	    
		 // The fourth column has no second heading line, so this blank cell fills it out.
		 emptyCell = new PdfPCell(new Phrase(""));
			emptyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(emptyCell);

		 // Each category row is the label, then the value from the view ending in 1, then the one
		 // ending in 2, then the difference.
		 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseFuel)));
		 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);
		
      cell = new PdfPCell(new Phrase(rptComp.txtFuel1.getText().toString()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptComp.txtFuel2.getText().toString()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    table.addCell(cell);
	    
	    // Red text is used only when the view's current colour equals Color.RED exactly (opaque
	    // 0xFFFF0000); any other colour, including another shade of red, prints in the default
	    // font. The same test repeats for each category and for the total.
	    if (rptComp.txtFuelDiff.getCurrentTextColor() == Color.RED) {
	    	cell = new PdfPCell(new Phrase(rptComp.txtFuelDiff.getText().toString(), redFont));
	    } else {
	    	cell = new PdfPCell(new Phrase(rptComp.txtFuelDiff.getText().toString()));
	    }
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	table.addCell(cell);
    	
		 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseAccessories)));
		 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);

	      cell = new PdfPCell(new Phrase(rptComp.txtAccessories1.getText().toString()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		    table.addCell(cell);

	        cell = new PdfPCell(new Phrase(rptComp.txtAccessories2.getText().toString()));
		        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		    table.addCell(cell);
		    
		    if (rptComp.txtAccessoriesDiff.getCurrentTextColor() == Color.RED) {
		    	cell = new PdfPCell(new Phrase(rptComp.txtAccessoriesDiff.getText().toString(), redFont));
		    } else {
		    	cell = new PdfPCell(new Phrase(rptComp.txtAccessoriesDiff.getText().toString()));
		    }
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    	table.addCell(cell);
	    	
			 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseFines)));
			 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);

		      cell = new PdfPCell(new Phrase(rptComp.txtFines1.getText().toString()));
		        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			    table.addCell(cell);

		        cell = new PdfPCell(new Phrase(rptComp.txtFines2.getText().toString()));
			        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			    table.addCell(cell);
			    
			    if (rptComp.txtFinesDiff.getCurrentTextColor() == Color.RED) {
			    	cell = new PdfPCell(new Phrase(rptComp.txtFinesDiff.getText().toString(), redFont));
			    } else {
			    	cell = new PdfPCell(new Phrase(rptComp.txtFinesDiff.getText().toString()));
			    }
		        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		    	table.addCell(cell);
		    	
				 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseInsurance)));
				 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				table.addCell(cell);

			      cell = new PdfPCell(new Phrase(rptComp.txtInsurance1.getText().toString()));
			        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				    table.addCell(cell);

			        cell = new PdfPCell(new Phrase(rptComp.txtInsurance2.getText().toString()));
				        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				    table.addCell(cell);
				    
				    if (rptComp.txtInsuranceDiff.getCurrentTextColor() == Color.RED) {
				    	cell = new PdfPCell(new Phrase(rptComp.txtInsuranceDiff.getText().toString(), redFont));
				    } else {
				    	cell = new PdfPCell(new Phrase(rptComp.txtInsuranceDiff.getText().toString()));
				    }
			        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			    	table.addCell(cell);
			    	
					 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseLicense)));
					 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
					table.addCell(cell);

				      cell = new PdfPCell(new Phrase(rptComp.txtLicense1.getText().toString()));
				        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					    table.addCell(cell);

				        cell = new PdfPCell(new Phrase(rptComp.txtLicense2.getText().toString()));
					        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					    table.addCell(cell);
					    
					    if (rptComp.txtLicenseDiff.getCurrentTextColor() == Color.RED) {
					    	cell = new PdfPCell(new Phrase(rptComp.txtLicenseDiff.getText().toString(), redFont));
					    } else {
					    	cell = new PdfPCell(new Phrase(rptComp.txtLicenseDiff.getText().toString()));
					    }
				        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				    	table.addCell(cell);
				    	
						 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseMaintenance)));
						 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
						table.addCell(cell);

					      cell = new PdfPCell(new Phrase(rptComp.txtMaintenance1.getText().toString()));
					        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						    table.addCell(cell);

					        cell = new PdfPCell(new Phrase(rptComp.txtMaintenance2.getText().toString()));
						        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						    table.addCell(cell);
						    
						    if (rptComp.txtMaintenanceDiff.getCurrentTextColor() == Color.RED) {
						    	cell = new PdfPCell(new Phrase(rptComp.txtMaintenanceDiff.getText().toString(), redFont));
						    } else {
						    	cell = new PdfPCell(new Phrase(rptComp.txtMaintenanceDiff.getText().toString()));
						    }
					        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					    	table.addCell(cell);
					    	
							 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseParking)));
							 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
							table.addCell(cell);

						      cell = new PdfPCell(new Phrase(rptComp.txtParking1.getText().toString()));
						        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
							    table.addCell(cell);

						        cell = new PdfPCell(new Phrase(rptComp.txtParking2.getText().toString()));
							        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
							    table.addCell(cell);
							    
							    if (rptComp.txtParkingDiff.getCurrentTextColor() == Color.RED) {
							    	cell = new PdfPCell(new Phrase(rptComp.txtParkingDiff.getText().toString(), redFont));
							    } else {
							    	cell = new PdfPCell(new Phrase(rptComp.txtParkingDiff.getText().toString()));
							    }
						        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						    	table.addCell(cell);
						    	
								 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseRegistration)));
								 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
								table.addCell(cell);

							      cell = new PdfPCell(new Phrase(rptComp.txtRegistration1.getText().toString()));
							        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
								    table.addCell(cell);

							        cell = new PdfPCell(new Phrase(rptComp.txtRegistration2.getText().toString()));
								        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
								    table.addCell(cell);
								    
								    if (rptComp.txtRegistrationDiff.getCurrentTextColor() == Color.RED) {
								    	cell = new PdfPCell(new Phrase(rptComp.txtRegistrationDiff.getText().toString(), redFont));
								    } else {
								    	cell = new PdfPCell(new Phrase(rptComp.txtRegistrationDiff.getText().toString()));
								    }
							        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
							    	table.addCell(cell);
							    	
									 cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_expenseOther)));
									 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
									table.addCell(cell);

								      cell = new PdfPCell(new Phrase(rptComp.txtOther1.getText().toString()));
								        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
									    table.addCell(cell);

								        cell = new PdfPCell(new Phrase(rptComp.txtOther2.getText().toString()));
									        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
									    table.addCell(cell);
									    
									    if (rptComp.txtOtherDiff.getCurrentTextColor() == Color.RED) {
									    	cell = new PdfPCell(new Phrase(rptComp.txtOtherDiff.getText().toString(), redFont));
									    } else {
									    	cell = new PdfPCell(new Phrase(rptComp.txtOtherDiff.getText().toString()));
									    }
								        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
								    	table.addCell(cell);
								    	
								    	// One cell object is added four times to fill a whole
								    	// blank row between the categories and the grand total.
								    	cell = new PdfPCell(new Phrase(""));
									 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
									table.addCell(cell);
								    table.addCell(cell);
								    table.addCell(cell);
								    table.addCell(cell);
								    
								    // The grand total row follows the same four-cell pattern as
								    // the categories, with the total values and a colour-tested
								    // difference.
								    cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.comparison_grandTotal)));
								 	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
								table.addCell(cell);

								      cell = new PdfPCell(new Phrase(rptComp.txtTotal1.getText().toString()));
								        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
									    table.addCell(cell);

								        cell = new PdfPCell(new Phrase(rptComp.txtTotal2.getText().toString()));
									        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
									    table.addCell(cell);
									    
									    if (rptComp.txtTotalDiff.getCurrentTextColor() == Color.RED) {
									    	cell = new PdfPCell(new Phrase(rptComp.txtTotalDiff.getText().toString(), redFont));
									    } else {
									    	cell = new PdfPCell(new Phrase(rptComp.txtTotalDiff.getText().toString()));
									    }
								        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
								    	table.addCell(cell);
								    	
								    	// The finished table goes into the header paragraph, which
								    	// is then added to the document in one call.
								    	reportHeader.add(table);
								        document.add(reportHeader);
	}

	/**
	 * Copies the statistics screen into a bordered two-column table of eight rows: largest and
	 * smallest fillup, highest and smallest fuel bill, best and worst price, and best and worst
	 * economy.
	 */
	private static void exportRptStats(Document document, Report_Statistics rptStats) throws DocumentException {

		// report header
		Paragraph reportHeader = new Paragraph();
		reportHeader.add(new Paragraph(Utilities.getCurrentVehicleName(context), catFont));
		addEmptyLine(reportHeader, 1);
		// The title is the stats entry of stats_titles_array, chosen by Constants.REPORT_STATS,
		// followed by a space and the displayed range.
		reportHeader.add(new Paragraph(context.getResources().getStringArray(R.array.stats_titles_array)[Constants.REPORT_STATS] + " " + rptStats.lblDateRange.getText().toString(), catFont));
		addEmptyLine(reportHeader, 1);
        
        // Two full-width columns, label on the left and value on the right; each row below adds
        // exactly two cells.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        
        // Each value is the text of the matching view as displayed, so a blank or placeholder on
        // screen appears the same way in the PDF.
        PdfPCell cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsLargestFillup)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(rptStats.txtLargestFillup.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsSmallestFillup)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptStats.txtSmallestFillup.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsHighestFuelBill)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptStats.txtHighestFuelBill.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsSmallestFuelBill)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptStats.txtSmallestFuelBill.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsBestPrice)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptStats.txtBestFuelPrice.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsWorstPrice)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptStats.txtWorstFuelPrice.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsBestFuelEconomy)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptStats.txtBestFuelConsumption.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_statsWorstFuelEconomy)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptStats.txtWorstFuelConsumption.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
                
		// The table is nested in the header and added to the document in one call.
		reportHeader.add(table);
        document.add(reportHeader);
        
	}
	
	/**
	 * Copies the averages screen into a bordered two-column table of eleven rows: distance, fuel,
	 * cost and then eight expense categories, with each value read from its view's text.
	 */
	private static void exportRptAverages(Document document, Report_Averages rptAverages) throws DocumentException {

		// report header
		Paragraph reportHeader = new Paragraph();
		reportHeader.add(new Paragraph(Utilities.getCurrentVehicleName(context), catFont));
		addEmptyLine(reportHeader, 1);
		// The title is the averages entry of stats_titles_array, chosen by
		// Constants.REPORT_AVERAGES, followed by a space and the range label.
		reportHeader.add(new Paragraph(context.getResources().getStringArray(R.array.stats_titles_array)[Constants.REPORT_AVERAGES] + " " + rptAverages.lblDateRange.getText().toString(), catFont));
		addEmptyLine(reportHeader, 1);
        
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        
        // Labels come from localized strings, while the values are the view text, so the units and
        // currency are whatever the screen shows.
        PdfPCell cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgDistance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(rptAverages.txtAvgDistance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgFuel)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgFuel.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgCost)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgCost.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgAccessories)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgAccessory.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgFines)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgFines.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgInsurance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgInsurance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgLicense)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgLicense.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgMaintenance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgMaintenance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgParking)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgParking.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgRegistration)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgRegistration.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_avgOther)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptAverages.txtAvgOther.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

		// The table is nested in the header and added to the document in one call, as in the other
		// report builders.
		reportHeader.add(table);
		document.add(reportHeader);
	
	}

	/**
	 * Copies the totals screen into a bordered two-column table of twelve rows: distance, fuel,
	 * cost, fillup count and then eight expense categories.
	 */
	private static void exportRptTotals(Document document, Report_Totals rptTotals) throws DocumentException {

		// report header
		Paragraph reportHeader = new Paragraph();
		reportHeader.add(new Paragraph(Utilities.getCurrentVehicleName(context), catFont));
		addEmptyLine(reportHeader, 1);
		// The title is the totals entry of stats_titles_array, chosen by Constants.REPORT_TOTALS,
		// followed by a space and the range label.
		reportHeader.add(new Paragraph(context.getResources().getStringArray(R.array.stats_titles_array)[Constants.REPORT_TOTALS] + " " + rptTotals.lblDateRange.getText().toString(), catFont));
		addEmptyLine(reportHeader, 1);
        
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        
        PdfPCell cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalDistance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(rptTotals.txtTotalDistance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalFuel)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalFuel.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalCost)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalCost.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalFills)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        // The fillup count is copied as displayed, like the amounts, and isn't recounted here.
        cell = new PdfPCell(new Phrase(rptTotals.txtTotalFillups.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalAccessories)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalAccessory.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalFines)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalFines.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalInsurance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalInsurance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalLicense)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalLicense.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalMaintenance)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalMaintenance.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalParking)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalParking.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalRegistration)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalRegistration.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_totalOther)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(rptTotals.txtTotalOther.getText().toString()));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
		reportHeader.add(table);
        document.add(reportHeader);

	}

	/**
	 * Appends the requested number of paragraphs, each holding a single space, to open vertical
	 * gaps in the header; every caller passes 1, and zero or a negative count adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
          paragraph.add(new Paragraph(" "));
        }
    }

}
