/*
 * Builds a narrow receipt PDF from one TicketData object with iText and hands it to an external
 * PDF viewer. There are two layouts. The payment receipt is assembled from the table-building
 * helpers: header, date and branch, cashier, spacer, one or two folio and reference blocks, then
 * totals. The bet ticket is built inline, with a CODE_128 barcode, bet details and collection
 * notes. Each layout is written either to the content Uri given to the four-argument constructor
 * or to a fixed file in the public Downloads folder. Every writer opens the Document, adds tables
 * top to bottom, closes it and only then starts the viewer.
 */
package app.ticket;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.ticket.TicketData;

/**
 * Although the class extends AppCompatActivity, every method works through the activity and
 * context passed to a constructor. The context supplies resources, the ContentResolver and
 * startActivity. The activity is used only to build the alert dialogs in openPdf and openPdfFile.
 */
public class TicketPdfGenerator extends AppCompatActivity {

    private String fileName;
    /**
     * Read-only source of every printed value; each section pulls its text straight from its
     * getters at the moment the table is built.
     */
    private TicketData ticket;
    private Context context;
    private Activity activity;

    Font boldFont = new Font(Font.FontFamily.HELVETICA, 9, Font.BOLD);
    /**
     * Nine-point Helvetica used for every line produced by dateBranchTable, cashierTable,
     * folioTable, referenceTable and totalsTable, so changing it restyles the whole payment
     * receipt at once.
     */
    Font regularFont = new Font(Font.FontFamily.HELVETICA, 9);
    /**
     * Destination for writeTicketAndOpen and writeTicketToUri. Only the four-argument constructor
     * assigns it, so after the three-argument constructor only the two Downloads writers have a
     * target.
     */
    private Uri outputUri;

    /**
     * Returns a one-column, full-width block of four borderless rows: the logo image, the bold
     * trade name, the address and the getRfc value, each centred. The logo drawable is cast to
     * BitmapDrawable, so a resource of any other drawable type fails with ClassCastException
     * before any PDF content is built.
     */
    public PdfPTable logoHeaderTable() throws BadElementException, IOException {
        // Add logo as Image
        Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mtclogoticket)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 10 and the bytes are an
        // exact copy of the drawable's pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
        byte[] byteArray = stream.toByteArray();

        // Image.getInstance recognises the PNG signature in the byte array and decodes it into an
        // iText image that the cell below can hold.
        Image logo = Image.getInstance(stream.toByteArray());

        //Set up the table
        PdfPTable table = new PdfPTable(1);
        // 100 percent means the table spans the full text width. That is 186 points: the 216-point
        // page minus the 15-point left and right margins every writer here uses.
        table.setWidthPercentage(100);

        //Set up paragraph paragraph details
        Font bigBoldFont = new Font(Font.FontFamily.HELVETICA, 9, Font.BOLD);
        Font subTitleFont = new Font(Font.FontFamily.HELVETICA, 9);

        //Set up paragraph parts content
        Paragraph nombreComercial = new Paragraph(ticket.getNombreComercial(), bigBoldFont);
        // The trade name is the only bold line in the header; the address and getRfc lines below
        // use the plain nine-point font.
        nombreComercial.setAlignment(Paragraph.ALIGN_CENTER);
        Paragraph direccion = new Paragraph(ticket.getDireccion(), subTitleFont);
        direccion.setAlignment(Paragraph.ALIGN_CENTER);
        Paragraph rfc = new Paragraph(ticket.getRfc(), subTitleFont);
        rfc.setAlignment(Paragraph.ALIGN_CENTER);

        //Construct the table cells to be able to add them to table
        PdfPCell logoCell = new PdfPCell();
        PdfPCell nameCell = new PdfPCell();
        PdfPCell addressCell = new PdfPCell();
        PdfPCell rfcCell = new PdfPCell();
        // With 40 points of padding on each side, the logo's area shrinks from 186 to 106 points,
        // leaving equal blank space on its left and right.
        logoCell.setPaddingLeft(40);
        logoCell.setPaddingRight(40);

        //Set border to 0 to remove
        logoCell.setBorder(0);
        // A border of 0 is Rectangle.NO_BORDER. Every cell in this class clears its border, so the
        // receipt prints as plain lines of text with no grid.
        nameCell.setBorder(0);
        addressCell.setBorder(0);
        rfcCell.setBorder(0);

        logoCell.addElement(logo);

        nameCell.addElement(nombreComercial);
        addressCell.addElement(direccion);
        rfcCell.addElement(rfc);

        // In a one-column table, each added cell becomes its own row. The order of these four
        // calls is therefore the top-to-bottom order on the page.
        table.addCell(logoCell);
        table.addCell(nameCell);
        table.addCell(addressCell);
        table.addCell(rfcCell);

        //Align the whole table
        table.setHorizontalAlignment(Element.ALIGN_CENTER);

        return table;
    }

    /**
     * Returns one row of two equal 93-point columns: "Fecha: " plus the ticket date on the left,
     * and "Sucursal: " plus the branch on the right.
     */
    public PdfPTable dateBranchTable() {

        //Create table with two columns
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        // Date
        Paragraph fecha = new Paragraph("Fecha: " + ticket.getFecha(), regularFont);

        //Branch
        Paragraph sucursal = new Paragraph("Sucursal: " + ticket.getSucursal(), regularFont);
        // Only the branch is right-aligned, so it sits against the right margin while the date
        // keeps the default left alignment.
        sucursal.setAlignment(Paragraph.ALIGN_RIGHT);

        //Create table cells
        PdfPCell fechaCell = new PdfPCell();
        PdfPCell sucursalCell = new PdfPCell();
        fechaCell.setBorder(0);
        sucursalCell.setBorder(0);

        // Add elements to cells
        fechaCell.addElement(fecha);
        sucursalCell.addElement(sucursal);

        //Add elements to table
        table.addCell(fechaCell);
        table.addCell(sucursalCell);


        return table;
    }

    /**
     * Returns a single full-width row holding "Cajero: " followed by the cashier value,
     * left-aligned like the date above it.
     */
    public PdfPTable cashierTable() {

        //Set up table
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cajeroCell = new PdfPCell();
        cajeroCell.setBorder(0);

        Paragraph cajero = new Paragraph("Cajero: " + ticket.getCajero(), regularFont);
        cajero.setAlignment(Paragraph.ALIGN_LEFT);


        cajeroCell.addElement(cajero);

        table.addCell(cajeroCell);

        return table;

    }

    /**
     * Adds vertical space only. It returns two borderless rows: the first holds a one-space
     * paragraph, and the second is an empty cell.
     */
    public PdfPTable spacerTable() {

        //Set up table
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell separadorCell = new PdfPCell();
        PdfPCell separadorBlankCell = new PdfPCell();
        separadorCell.setBorder(0);
        separadorBlankCell.setBorder(0);

        // Add line space
        Paragraph separador = new Paragraph(" ");
        Paragraph blankSpace = new Paragraph("");


        // The single space gives the first row a line of text. Only this cell receives a
        // paragraph, so the second row stays empty.
        separadorCell.addElement(separador);

        table.addCell(separadorCell);
        table.addCell(separadorBlankCell);

        return table;

    }

    /**
     * Returns a two-column block filled left to right, row by row. Row one holds "Folio: " plus
     * folioNum beside a blank cell; row two holds referencia on the left and costo right-aligned.
     * The writers pass the product name as referencia. For example, folioTable("A1", "Recarga",
     * "$50.00") prints "Folio: A1" above "Recarga" and "$50.00".
     */
    public PdfPTable folioTable(String folioNum, String referencia, String costo) {

        //Create table with two columns
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        // Create paragraphs
        Paragraph folio = new Paragraph("Folio: " + folioNum, regularFont);
        Paragraph referenciaParagraph = new Paragraph(referencia, regularFont);
        Paragraph costoParagraph = new Paragraph(costo, regularFont);

        //Align the paragraphs
        costoParagraph.setAlignment(Paragraph.ALIGN_RIGHT);

        //Create the cells
        PdfPCell folioCell = new PdfPCell();
        PdfPCell referenciaCell = new PdfPCell();
        PdfPCell costoCell = new PdfPCell();

        //Add elements to cells
        folioCell.addElement(folio);
        referenciaCell.addElement(referenciaParagraph);
        costoCell.addElement(costoParagraph);

        // Add line space
        Paragraph blankSpace = new Paragraph("");
        // The blank cell fills the right half of the first row, so referencia and costo start a
        // fresh row together. Without it, referencia would sit beside the folio and costo would be
        // left alone in a second row.
        PdfPCell separadorBlankCell = new PdfPCell();
        separadorBlankCell.addElement(blankSpace);
        separadorBlankCell.setBorder(0);


        //Remove cell borders
        referenciaCell.setBorder(0);
        // All four cells, including the blank one, have their borders cleared, so the block shows
        // no lines.
        costoCell.setBorder(0);
        folioCell.setBorder(0);

        table.addCell(folioCell);
        table.addCell(separadorBlankCell);
        table.addCell(referenciaCell);
        table.addCell(costoCell);

        return table;

    }

    /**
     * Returns a single-column block with a reference line and an authorization line. A pin line
     * follows when pin is non-empty, and two fixed confirmation lines follow when sku is "129".
     * The method calls isEmpty or contains on sku, pin and referencia, so those must be non-null.
     * A null autorizacion is only concatenated and prints as "null".
     */
    public PdfPTable referenceTable(String referencia, String autorizacion, String pin, String sku) {

        //Create single-column table
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        // Create paragraphs
        Paragraph referenciaParagraph;
        // For sku "129", only the last four characters of the reference follow a fixed run of
        // asterisks; "1234567890123456" prints as the asterisks plus "3456". A reference shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        if (!sku.isEmpty() && sku.compareTo("129") == 0) {
            referenciaParagraph = new Paragraph("Referencia: *************" + referencia.substring(referencia.length() - 4), regularFont);
        } else if (referencia.contains("Número")) {
            // A reference that already contains "Número" carries its own label, so it is printed
            // as given, without the "Referencia: " prefix.
            referenciaParagraph = new Paragraph(referencia, regularFont);
        } else {
            // Any other reference gets the "Referencia: " prefix, so the value always shows a
            // label.
            referenciaParagraph = new Paragraph("Referencia: " + referencia, regularFont);
        }
        Paragraph autorizacionParagraph = new Paragraph("Autorización: " + autorizacion, regularFont);
        Paragraph pinParagraph = new Paragraph("Pin: " + pin, regularFont);

        //Create the cells
        PdfPCell referenciaCell = new PdfPCell();
        PdfPCell autorizacionCell = new PdfPCell();
        PdfPCell pinCell = new PdfPCell();

        //Add elements to cells
        referenciaCell.addElement(referenciaParagraph);
        autorizacionCell.addElement(autorizacionParagraph);

        // The pin paragraph goes into its cell only for a non-empty pin. The same test guards
        // adding the cell below, so an empty pin leaves no blank row.
        if (!pin.isEmpty()) {
            pinCell.addElement(pinParagraph);
        }


        //Remove cell borders
        referenciaCell.setBorder(0);
        autorizacionCell.setBorder(0);
        pinCell.setBorder(0);

        // Reference and authorization rows are always present, in this order, whatever the sku or
        // pin.
        table.addCell(referenciaCell);
        table.addCell(autorizacionCell);
        if (!pin.isEmpty()) {
            table.addCell(pinCell);
        }

        // **************************************************
        // Add Referencia Exitosa info
        // **************************************************

        if (!sku.isEmpty() && sku.compareTo("129") == 0) {
            // These two rows use the same sku "129" test as the masked reference. A masked
            // reference therefore always comes with the confirmation lines directly below it.
            PdfPCell tipoazCell = new PdfPCell();
            PdfPCell transcazxccionCell = new PdfPCell();
            tipoazCell.setBorder(0);
            transcazxccionCell.setBorder(0);

            Paragraph tipozParagraph = new Paragraph("ABONO COMO PAGO REFERENCIADO", regularFont);
            Paragraph transxParagraph = new Paragraph("Transacción: EXITOSA", regularFont);

            tipoazCell.addElement(tipozParagraph);
            transcazxccionCell.addElement(transxParagraph);

            table.addCell(tipoazCell);
            table.addCell(transcazxccionCell);
        }

        return table;
    }

    /**
     * Returns the single-column closing block. The rows, in order, are: description, importe
     * (single-reference tickets with a non-empty importe only), commission when non-empty, total,
     * the four sku "129" notices, then the thanks and company lines. getComision and getSku must
     * be non-null; getImporte must also be non-null unless the ticket is double-reference, because
     * the condition short-circuits.
     */
    public PdfPTable totalsTable() {

        //Create table
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell descripcionCell = new PdfPCell();
        descripcionCell.setBorder(0);
        PdfPCell importeCell = new PdfPCell();
        importeCell.setBorder(0);
        PdfPCell comisionCell = new PdfPCell();
        comisionCell.setBorder(0);
        PdfPCell totalCell = new PdfPCell();
        totalCell.setBorder(0);
        PdfPCell agradecimientoCell = new PdfPCell();
        agradecimientoCell.setBorder(0);
        PdfPCell empresaCell = new PdfPCell();
        empresaCell.setBorder(0);

        // The description is printed as stored, with no label prefix, unlike the amounts below it.
        Paragraph descripcion = new Paragraph(ticket.getDescripcion(), regularFont);

        // The importe and commission strings are concatenated as stored and right-aligned, so they
        // line up with the total.
        Paragraph importe = new Paragraph("Importe: " + ticket.getImporte(), regularFont);
        importe.setAlignment(Paragraph.ALIGN_RIGHT);

        Paragraph comision = new Paragraph("C/Servicio: " + ticket.getComision(), regularFont);
        comision.setAlignment(Paragraph.ALIGN_RIGHT);

        Paragraph paragraphTotal;
        if (ticket.isDobleReferencia()) {
            // Both costs are parsed after stripping "$" and the "," thousands separator. For
            // example, "$10.00" and "$25.50" give 35.5, which the es-MX currency format prints as
            // "$35.50", and "$1,200.00" is read as 1200. Any other non-numeric text throws
            // NumberFormatException. The generic catch in writeTicketAndOpen swallows that
            // exception; in saveTicketAndOpenFile it reaches the caller.
            float costo1 = Float.parseFloat(ticket.getCosto().replace("$", "").replace(",", ""));
            float costo2 = Float.parseFloat(ticket.getCosto2().replace("$", "").replace(",", ""));

            NumberFormat mxCurrencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

            float total = costo1 + costo2;

            paragraphTotal = new Paragraph("Total: " + mxCurrencyFormat.format(total), regularFont);
        } else {
            // With one reference, the cost string is printed exactly as stored, with no parsing or
            // reformatting. This branch cannot throw the parse exception the double-reference
            // branch can.
            paragraphTotal = new Paragraph("Total: " + ticket.getCosto(), regularFont);
        }

        // The total is right-aligned in both branches, matching the importe and commission lines
        // above it.
        paragraphTotal.setAlignment(Paragraph.ALIGN_RIGHT);


        Paragraph agradecimiento = new Paragraph(ticket.getAgradecmiento(), regularFont);
        Paragraph empresa = new Paragraph(ticket.getEmpresa(), regularFont);

        agradecimiento.setAlignment(Paragraph.ALIGN_CENTER);
        empresa.setAlignment(Paragraph.ALIGN_CENTER);

        descripcionCell.addElement(descripcion);
        importeCell.addElement(importe);
        comisionCell.addElement(comision);
        totalCell.addElement(paragraphTotal);
        agradecimientoCell.addElement(agradecimiento);
        empresaCell.addElement(empresa);

        table.addCell(descripcionCell);

        // The importe row appears only for single-reference tickets, and only when it has text. An
        // empty value never prints a bare "Importe: " label, and a double-reference ticket shows
        // only the computed total.
        if (!ticket.isDobleReferencia() && !ticket.getImporte().isEmpty()) {
            table.addCell(importeCell);
        }

        // An empty commission string leaves the row out entirely, so the total follows the
        // description or importe directly.
        if (!ticket.getComision().isEmpty()) {
            table.addCell(comisionCell);
        }

        table.addCell(totalCell);

        // **************************************************
        // Add Referencia Exitosa info
        // **************************************************

        if (!ticket.getSku().isEmpty() && ticket.getSku().compareTo("129") == 0) {
            // This test reads only the first reference's sku. A second reference with sku "129"
            // still gets its masked line in referenceTable, but it does not add these four
            // notices.
            Paragraph transxParagraph = new Paragraph("**CONSERVE ESTE TICKET COMO COMPROBANTE DE SU ABONO**", regularFont);
            Paragraph tradesxParagraph = new Paragraph("**EN CASO DE ACLARACIONES FAVOR DE COMUNICARSE AL TEL: 55 00 00 00 00", regularFont);
            Paragraph transTradesxParagraph = new Paragraph("*EL ABONO SE VERA REFLEJADO EL MISMO DIA QUE SE REALIZÓ LA TRANSACCIÓN", regularFont);
            Paragraph transTrades2xParagraph = new Paragraph("*EL CLIENTE FACULTA A ESTE COMERCIO PARA REALIZAR LA OPERACIÓN EN SU NOMBRE", regularFont);

            transxParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            tradesxParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            transTradesxParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            transTrades2xParagraph.setAlignment(Paragraph.ALIGN_CENTER);

            PdfPCell transxCell = new PdfPCell();
            PdfPCell tradesxCell = new PdfPCell();
            PdfPCell transTradesxCell = new PdfPCell();
            PdfPCell transTrades2xCell = new PdfPCell();
            transxCell.setBorder(0);
            tradesxCell.setBorder(0);
            transTradesxCell.setBorder(0);
            transTrades2xCell.setBorder(0);

            transxCell.addElement(transxParagraph);
            tradesxCell.addElement(tradesxParagraph);
            transTradesxCell.addElement(transTradesxParagraph);
            transTrades2xCell.addElement(transTrades2xParagraph);

            // The four notices are added in a fixed order between the total and the closing lines,
            // each centred in its own borderless row.
            table.addCell(transxCell);
            table.addCell(tradesxCell);
            table.addCell(transTradesxCell);
            table.addCell(transTrades2xCell);
        }

        // The thanks and company lines always close the block, after any notices.
        table.addCell(agradecimientoCell);
        table.addCell(empresaCell);

        return table;

    }

    /**
     * Leaves outputUri null, so only saveTicketToDownloads and saveTicketAndOpenFile have a place
     * to write.
     */
    public TicketPdfGenerator(Activity activity, Context context, TicketData newTicket) {

        this.activity = activity;
        this.context = context;
        this.fileName = "Ticket.pdf";
        this.ticket = newTicket;
    }

    /**
     * Required before writeTicketAndOpen or writeTicketToUri. The Uri must be writable through the
     * context's ContentResolver, and openPdf later passes it to the viewer with a read grant.
     */
    public TicketPdfGenerator(Activity activity, Context context, TicketData newTicket, Uri outputUri) {

        this.activity = activity;
        this.context = context;
        this.fileName = "Ticket.pdf";
        this.ticket = newTicket;
        this.outputUri = outputUri;
    }

    /**
     * Writes the payment receipt to outputUri and opens it. The order of the document.add calls is
     * the order on the page. The second folio and reference block appears only for
     * double-reference tickets, preceded by a paragraph with 10 points of spacing before it.
     */
    public void writeTicketAndOpen() {

        PdfWriter writer = null;

        //Set custom page size
        Rectangle ticketPageSize = new Rectangle(216, 580);
        // The page is 216 by 580 points, or 3 by about 8 inches at 72 points per inch. The margins
        // are 15 left, 15 right, 45 top and 20 bottom. Content taller than one page continues on
        // another page of the same size.
        Document document = new Document(ticketPageSize, 15, 15, 45, 20);

        try {

            // The PdfWriter must be attached before document.open(). The stream opened from the
            // resolver is written through that writer and closed when the document closes.
            writer = PdfWriter.getInstance(document, context.getContentResolver().openOutputStream(outputUri));
            document.open();

            document.add(logoHeaderTable());
            document.add(dateBranchTable());
            document.add(cashierTable());
            document.add(spacerTable());
            // The first block uses the unsuffixed getters; the double-reference block below uses
            // the getters ending in 2.
            document.add(folioTable(ticket.getFolio(), ticket.getProducto(), ticket.getCosto()));
            document.add(referenceTable(ticket.getReferencia(), ticket.getAutorizacion(), ticket.getPin(), ticket.getSku()));

            if (ticket.isDobleReferencia()) {

                // Giving the empty paragraph 10 points of spacing before it is what separates the
                // two reference blocks. saveTicketAndOpenFile adds its paragraph without this
                // spacing.
                Paragraph blankSpace = new Paragraph("");
                blankSpace.setSpacingBefore(10);
                document.add(blankSpace);
                document.add(folioTable(ticket.getFolio2(), ticket.getProducto2(), ticket.getCosto2()));
                document.add(referenceTable(ticket.getReferencia2(), ticket.getAutorizacion2(), ticket.getPin2(), ticket.getSku2()));
            }

            // An empty paragraph sits between the last reference block and the totals table.
            Paragraph blankSpace = new Paragraph("");
            document.add(blankSpace);
            document.add(totalsTable());

            // Closing writes the end of the PDF and flushes the stream. The viewer must therefore
            // be started only after this line, or it would receive an incomplete file.
            document.close();

            // openPdf handles its own failures with dialogs, so nothing after this point reaches
            // the catch blocks below.
            openPdf(outputUri);
        } catch (DocumentException | IOException e) {
            // Failures while writing are only printed. No dialog is shown, and the viewer is not
            // started because openPdf comes after the last add.
            e.printStackTrace();
        } catch (Exception e) {
            // This broad catch also absorbs runtime exceptions from the helpers, such as
            // StringIndexOutOfBoundsException from a masked reference shorter than four
            // characters.
            e.printStackTrace();
        }
    }

    /**
     * Writes the bet-ticket layout to a fixed file in the public Downloads folder and opens it
     * through openPdfFile. Sections are built inline: header, date and branch, cashier, a grey
     * "Datos de la apuesta" band, ticket number with barcode, event details, amounts, a grey
     * "Datos de cobro" band and the closing notices. Only tipoApuesta 1 adds the event date, the
     * amounts and the collection instructions. getVentaApuesta().getDatosTicket() is read for
     * every type, so it must be present.
     */
    public void saveTicketToDownloads() {

        PdfWriter writer = null;

        //Set custom page size
        Rectangle ticketPageSize = new Rectangle(216, 580);
        // Same page size and margins as the other writers, so the bet ticket and the payment
        // receipt share the 186-point text width.
        Document document = new Document(ticketPageSize, 15, 15, 45, 20);

        try {

            // Create the PDF in the Downloads folder
            String folder_main = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            // mkdirs creates the Downloads folder if it is missing. If the folder still cannot be
            // written, FileOutputStream throws FileNotFoundException, an IOException caught at the
            // end, and no viewer opens.
            String PDFpath = new File(folder_main).getAbsolutePath();
            File dir = new File(PDFpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The name is fixed, so each call replaces the previous ticket. The existing file is
            // deleted before the new one is written.
            File file = new File(PDFpath, "AcmeTicket.pdf");
            if (file.exists()) {
                file.delete();
            }

            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            Font bigBoldFont;
            Font subTitleFont;

            //Add Logo to file document
            Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mtclogoticket)).getBitmap();
            // This logo and header block repeats logoHeaderTable line for line. A change to one
            // copy needs the same change here and in writeTicketToUri.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
            byte[] byteArray = stream.toByteArray();

            Image logo = Image.getInstance(stream.toByteArray());

            //Set up the table
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);

            //Set up paragraph paragraph details
            bigBoldFont = new Font(Font.FontFamily.HELVETICA, 9, Font.BOLD);
            subTitleFont = new Font(Font.FontFamily.HELVETICA, 9);

            //Set up paragraph parts content
            Paragraph nombreComercial = new Paragraph(ticket.getNombreComercial(), bigBoldFont);
            nombreComercial.setAlignment(Paragraph.ALIGN_CENTER);
            Paragraph direccion = new Paragraph(ticket.getDireccion(), subTitleFont);
            direccion.setAlignment(Paragraph.ALIGN_CENTER);
            Paragraph rfc = new Paragraph(ticket.getRfc(), subTitleFont);
            rfc.setAlignment(Paragraph.ALIGN_CENTER);

            //Construct the table cells to be able to add them to table
            PdfPCell logoCell = new PdfPCell();
            PdfPCell nameCell = new PdfPCell();
            PdfPCell addressCell = new PdfPCell();
            PdfPCell rfcCell = new PdfPCell();
            logoCell.setPaddingLeft(40);
            logoCell.setPaddingRight(40);

            //Set border to 0 to remove
            logoCell.setBorder(0);
            nameCell.setBorder(0);
            addressCell.setBorder(0);
            rfcCell.setBorder(0);

            logoCell.addElement(logo);

            nameCell.addElement(nombreComercial);
            addressCell.addElement(direccion);
            rfcCell.addElement(rfc);

            table.addCell(logoCell);
            table.addCell(nameCell);
            table.addCell(addressCell);
            table.addCell(rfcCell);

            //Align the whole table
            table.setHorizontalAlignment(Element.ALIGN_CENTER);

            document.add(table);

            // =========================================
            // Date and branch
            // =========================================

            PdfPTable headerTable = new PdfPTable(2);
            // The date and branch row matches dateBranchTable: two equal columns with the branch
            // right-aligned.
            headerTable.setWidthPercentage(100);

            PdfPCell fechaCell = new PdfPCell();
            PdfPCell sucursalCell = new PdfPCell();
            fechaCell.setBorder(0);
            sucursalCell.setBorder(0);

            Paragraph fecha = new Paragraph("Fecha: " + ticket.getFecha(), subTitleFont);
            Paragraph sucursal = new Paragraph("Sucursal: " + ticket.getSucursal(), subTitleFont);
            sucursal.setAlignment(Paragraph.ALIGN_RIGHT);

            fechaCell.addElement(fecha);
            sucursalCell.addElement(sucursal);

            headerTable.addCell(fechaCell);
            headerTable.addCell(sucursalCell);

            document.add(headerTable);

            //Set up table
            PdfPTable cashierTable = new PdfPTable(1);
            // The cashier line is set in the local subTitleFont, which has the same face and size
            // as regularFont in the helpers.
            cashierTable.setWidthPercentage(100);

            PdfPCell cajeroCell = new PdfPCell();
            cajeroCell.setBorder(0);

            Paragraph cajero = new Paragraph("Cajero: " + ticket.getCajero(), subTitleFont);
            sucursal.setAlignment(Paragraph.ALIGN_LEFT);


            cajeroCell.addElement(cajero);

            cashierTable.addCell(cajeroCell);

            document.add(cashierTable);

            // =========================================
            // Datos de la apuesta headers
            // =========================================
            PdfPTable datosApuestaHeaderTable = new PdfPTable(1);
            datosApuestaHeaderTable.setWidthPercentage(100);
            // The 10 points of spacing above the grey band separate it from the cashier line.
            datosApuestaHeaderTable.setSpacingBefore(10);

            PdfPCell datosApuestaHeaderCell = new PdfPCell();
            // A grey background with centred text forms a section heading; this band is the only
            // cell in the section that keeps its default border.
            datosApuestaHeaderCell.setBackgroundColor(BaseColor.GRAY);
            datosApuestaHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            datosApuestaHeaderCell.setVerticalAlignment(Element.ALIGN_CENTER);

            Paragraph datos_apuesta = new Paragraph("Datos de la apuesta", subTitleFont);
            datos_apuesta.setAlignment(Paragraph.ALIGN_CENTER);


            datosApuestaHeaderCell.addElement(datos_apuesta);

            datosApuestaHeaderTable.addCell(datosApuestaHeaderCell);

            document.add(datosApuestaHeaderTable);

            // =========================================
            // Datos de la apuesta
            // =========================================

            PdfPTable datosApuestaTable = new PdfPTable(1);
            cashierTable.setWidthPercentage(100);

            PdfPCell cellNumeroBoleto = new PdfPCell();
            cellNumeroBoleto.setBorder(0);

            Paragraph paragraphNumeroBoleto = new Paragraph("# DE BOLETO", subTitleFont);
            paragraphNumeroBoleto.setAlignment(Paragraph.ALIGN_CENTER);

            cellNumeroBoleto.addElement(paragraphNumeroBoleto);

            // ****************** Barcode ****************
            PdfPCell cellBarcode = new PdfPCell();
            cellBarcode.setBorder(0);

            PdfPCell cellNumeroBoleto2 = new PdfPCell();
            cellNumeroBoleto2.setBorder(0);

            // Generate the barcode image as a Bitmap
            Bitmap barcodeBitmap = createBarcode(ticket.getAutorizacion());
            // Convert the Bitmap to a byte array
            ByteArrayOutputStream barcodestream = new ByteArrayOutputStream();
            // The barcode encodes the authorization code, not the ticket number printed below it.
            // PNG keeps the 500 by 100 black-and-white pixels exact.
            barcodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, barcodestream);
            byte[] barcodeByteArray = barcodestream.toByteArray();

            // Add the barcode image to the table
            Image barcodeImage = Image.getInstance(barcodeByteArray);
            // The bitmap is recycled only after it has been compressed to PNG bytes and
            // Image.getInstance has read them. Recycling earlier would make compress fail on a
            // recycled bitmap.
            barcodeBitmap.recycle();

            cellBarcode.addElement(barcodeImage);
            cellBarcode.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellBarcode.setVerticalAlignment(Element.ALIGN_CENTER);

            // ****************** Barcode ****************

            Paragraph paragraphNumeroBoleto2 = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getBoletoNumero(), subTitleFont);
            // The four cells stack as the label, the barcode, the ticket number and a dashed rule,
            // all centred in one column.
            paragraphNumeroBoleto2.setAlignment(Paragraph.ALIGN_CENTER);

            cellNumeroBoleto2.addElement(paragraphNumeroBoleto2);

            PdfPCell blancoCell = new PdfPCell();
            blancoCell.setBorder(0);

            Paragraph paragraphDash = new Paragraph("----------------------------------------", subTitleFont);
            paragraphDash.setAlignment(Paragraph.ALIGN_CENTER);

            blancoCell.addElement(paragraphDash);

            datosApuestaTable.addCell(cellNumeroBoleto);
            datosApuestaTable.addCell(cellBarcode);
            datosApuestaTable.addCell(cellNumeroBoleto2);
            datosApuestaTable.addCell(blancoCell);

            document.add(datosApuestaTable);

            //  Add fecha de evento and dash line

            PdfPTable datosFechaApuestaTable = new PdfPTable(2);
            // A two-column table pairs a left-aligned label with its value in each row.
            datosFechaApuestaTable.setWidthPercentage(100);

            PdfPCell fechaEventoCell = new PdfPCell();
            fechaEventoCell.setBorder(0);
            PdfPCell fechaApuestaCell = new PdfPCell();
            fechaApuestaCell.setBorder(0);

            // The event date row exists only for tipoApuesta 1. The event and selection pairs that
            // follow always add two cells each, so the table never ends on a half row.
            if (ticket.getTipoApuesta() == 1) {
                Paragraph paragraphFechaEvento = new Paragraph("Fecha: ", subTitleFont);
                Paragraph paragraphFechaApuesta = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getApuesta().getStartTime(), subTitleFont);
                paragraphFechaEvento.setAlignment(Paragraph.ALIGN_LEFT);
                paragraphFechaApuesta.setAlignment(Paragraph.ALIGN_LEFT);

                fechaEventoCell.addElement(paragraphFechaEvento);
                fechaApuestaCell.addElement(paragraphFechaApuesta);

                datosFechaApuestaTable.addCell(fechaEventoCell);
                datosFechaApuestaTable.addCell(fechaApuestaCell);
            }

            PdfPCell eventoCell = new PdfPCell();
            PdfPCell eventoNameCell = new PdfPCell();
            eventoCell.setBorder(0);
            eventoNameCell.setBorder(0);

            Paragraph paragraphEvento = new Paragraph("Evento: ", subTitleFont);
            // The event name and the selection come from getApuesta(), which is read for every bet
            // type.
            Paragraph paragraphEventoName = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getApuesta().getEvento(), subTitleFont);
            paragraphEvento.setAlignment(Paragraph.ALIGN_LEFT);
            paragraphEventoName.setAlignment(Paragraph.ALIGN_LEFT);

            eventoCell.addElement(paragraphEvento);
            eventoNameCell.addElement(paragraphEventoName);

            datosFechaApuestaTable.addCell(eventoCell);
            datosFechaApuestaTable.addCell(eventoNameCell);

            PdfPCell seleccionCell = new PdfPCell();
            PdfPCell seleccionNameCell = new PdfPCell();
            seleccionCell.setBorder(0);
            seleccionNameCell.setBorder(0);

            Paragraph paragraphSeleccion = new Paragraph("Selección: ", subTitleFont);
            Paragraph paragraphSeleccionName = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getApuesta().getSeleccion(), subTitleFont);
            paragraphSeleccion.setAlignment(Paragraph.ALIGN_LEFT);
            paragraphSeleccionName.setAlignment(Paragraph.ALIGN_LEFT);

            seleccionCell.addElement(paragraphSeleccion);
            seleccionNameCell.addElement(paragraphSeleccionName);

            datosFechaApuestaTable.addCell(seleccionCell);
            datosFechaApuestaTable.addCell(seleccionNameCell);


            document.add(datosFechaApuestaTable);

            PdfPTable dashDateTable = new PdfPTable(1);
            datosFechaApuestaTable.setWidthPercentage(100);

            PdfPCell dashDateCell = new PdfPCell();
            dashDateCell.setBorder(0);

            Paragraph paragraphDashDate = new Paragraph("----------------------------------------", subTitleFont);
            paragraphDashDate.setAlignment(Paragraph.ALIGN_CENTER);

            dashDateCell.addElement(paragraphDashDate);

            dashDateTable.addCell(dashDateCell);

            // The dashed rule has its own one-column table so it spans the width under the
            // two-column details above.
            document.add(dashDateTable);


            // Add monetary info
            if (ticket.getTipoApuesta() == 1) {
                // Builds three label and amount rows, each amount formatted as es-MX currency; for
                // example, 150.5 prints as "$150.50". This version shows amounts only for
                // tipoApuesta 1.
                PdfPTable datosMonetaryTable = new PdfPTable(2);
                datosFechaApuestaTable.setWidthPercentage(100);

                PdfPCell montoCell = new PdfPCell();
                PdfPCell montoNumCell = new PdfPCell();
                PdfPCell ganaciaCell = new PdfPCell();
                PdfPCell ganaciaNumCell = new PdfPCell();
                PdfPCell totalCell = new PdfPCell();
                PdfPCell totalNumCell = new PdfPCell();
                montoCell.setBorder(0);
                montoNumCell.setBorder(0);
                ganaciaCell.setBorder(0);
                ganaciaNumCell.setBorder(0);
                totalCell.setBorder(0);
                totalNumCell.setBorder(0);


                NumberFormat mxCurrencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

                Paragraph paragraphMonto = new Paragraph("Monto de la apuesta:", subTitleFont);
                Paragraph paragraphMontoNum = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getMontoApostado()), subTitleFont);
                Paragraph paragraphGanaciaLabel = new Paragraph("Ganancia posible: ", subTitleFont);
                Paragraph paragraphGanacia = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getAGanar()), subTitleFont);
                Paragraph paragraphTotalLabel = new Paragraph("Total a cobrar", subTitleFont);
                Paragraph paragraphTotal = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getACobrar()), subTitleFont);
                paragraphMonto.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphMontoNum.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphGanaciaLabel.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphGanacia.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphTotalLabel.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphTotal.setAlignment(Paragraph.ALIGN_RIGHT);

                montoCell.addElement(paragraphMonto);
                montoNumCell.addElement(paragraphMontoNum);
                // Here ganaciaNumCell holds the label and ganaciaCell the amount. Because
                // ganaciaNumCell is added first, the label still lands on the left.
                ganaciaNumCell.addElement(paragraphGanaciaLabel);
                ganaciaCell.addElement(paragraphGanacia);
                totalCell.addElement(paragraphTotalLabel);
                totalNumCell.addElement(paragraphTotal);

                // The six cells fill three rows: bet amount, possible winnings, then the amount to
                // collect.
                datosMonetaryTable.addCell(montoCell);
                datosMonetaryTable.addCell(montoNumCell);
                datosMonetaryTable.addCell(ganaciaNumCell);
                datosMonetaryTable.addCell(ganaciaCell);
                datosMonetaryTable.addCell(totalCell);
                datosMonetaryTable.addCell(totalNumCell);

                document.add(datosMonetaryTable);
            }

            // =========================================
            // Datos de cobro headers
            // =========================================
            PdfPTable datosCobroHeaderTable = new PdfPTable(1);
            // The second grey band repeats the 10-point spacing and the styling of the first.
            datosCobroHeaderTable.setWidthPercentage(100);
            datosCobroHeaderTable.setSpacingBefore(10);

            PdfPCell datosCobroHeaderCell = new PdfPCell();
            datosCobroHeaderCell.setBackgroundColor(BaseColor.GRAY);
            datosCobroHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            datosCobroHeaderCell.setVerticalAlignment(Element.ALIGN_CENTER);

            Paragraph datos_cobro = new Paragraph("Datos de cobro", subTitleFont);
            datos_cobro.setAlignment(Paragraph.ALIGN_CENTER);


            datosCobroHeaderCell.addElement(datos_cobro);

            datosCobroHeaderTable.addCell(datosCobroHeaderCell);

            document.add(datosCobroHeaderTable);

            // =========================================
            // Datos de cobro
            // =========================================
            PdfPTable datosCobroTable = new PdfPTable(1);
            datosCobroTable.setWidthPercentage(100);

            // The agency line and the three instruction paragraphs are added only for tipoApuesta
            // 1. Other types go straight to the validity notice.
            if (ticket.getTipoApuesta() == 1) {
                PdfPCell idAgenciaCell = new PdfPCell();
                idAgenciaCell.setBorder(0);

                // The agency comes from the bet data's getDatosSucursal(), not from the
                // ticket-level branch printed in the header.
                Paragraph paragraphIdAgencia = new Paragraph("Agencia: " + ticket.getVentaApuesta().getDatosTicket().getDatosSucursal().getSucursal(), subTitleFont);
                paragraphIdAgencia.setAlignment(Paragraph.ALIGN_CENTER);

                idAgenciaCell.addElement(paragraphIdAgencia);

                datosCobroTable.addCell(idAgenciaCell);

                PdfPCell tutorialCell = new PdfPCell();
                tutorialCell.setBorder(0);

                Paragraph paragraphTutorial = new Paragraph("1. Si tu apuesta fue ganadora o aplica devolución, puedes cobrar en cualquier punto de venta que exista Ludoplaza.", subTitleFont);
                paragraphTutorial.setAlignment(Paragraph.ALIGN_LEFT);

                tutorialCell.addElement(paragraphTutorial);

                datosCobroTable.addCell(tutorialCell);

                PdfPCell tutoriaBole2lCell = new PdfPCell();
                tutoriaBole2lCell.setBorder(0);

                // The ticket number is repeated inside the instructions, so it appears both under
                // the barcode and in this text.
                Paragraph paragraphTutoria2l = new Paragraph("Proporciónale al agente el Número Boleto: " + ticket.getVentaApuesta().getDatosTicket().getBoletoNumero(), subTitleFont);
                paragraphTutoria2l.setAlignment(Paragraph.ALIGN_LEFT);

                tutoriaBole2lCell.addElement(paragraphTutoria2l);

                datosCobroTable.addCell(tutoriaBole2lCell);

                PdfPCell tutorial3Cell = new PdfPCell();
                tutorial3Cell.setBorder(0);

                Paragraph paragraphTutorial3 = new Paragraph("Es indispensable mostrar original de identificación oficial vigente con firma y fotografía expedida por autoridad Federal, Estatal o Municipal; para el caso de extranjeros pasaporte expedido en su país de origen.", subTitleFont);
                paragraphTutorial3.setAlignment(Paragraph.ALIGN_LEFT);

                tutorial3Cell.addElement(paragraphTutorial3);

                datosCobroTable.addCell(tutorial3Cell);
            }

            PdfPCell vigenciaCell = new PdfPCell();
            vigenciaCell.setBorder(0);

            // No font is passed here, so this notice uses iText's default font rather than the
            // nine-point face used elsewhere in this method.
            Paragraph paragraphVigencia = new Paragraph("La vigencia de este boleto es de 60 días naturales a partir de la fecha en la que concluyo el evento.");
            paragraphVigencia.setAlignment(Paragraph.ALIGN_CENTER);

            vigenciaCell.addElement(paragraphVigencia);

            datosCobroTable.addCell(vigenciaCell);

            PdfPCell vigenciaCell2 = new PdfPCell();
            vigenciaCell2.setBorder(0);

            // The permit and age notice is the only line set in 10-point bold, so it stands out
            // from the surrounding text.
            Paragraph paragraphVigencia2 = new Paragraph("Permiso SEGOB: DGAJS/SCEVP/01/2006.El juego con apuestas está estrictamente prohibido a menores de edad. No se aceptan apuestas desde E.U.A", new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD));
            paragraphVigencia2.setAlignment(Paragraph.ALIGN_CENTER);

            vigenciaCell2.addElement(paragraphVigencia2);

            datosCobroTable.addCell(vigenciaCell2);

            PdfPCell privacidadCell = new PdfPCell();
            privacidadCell.setBorder(0);

            // The embedded newline puts the heading and the address on separate lines within one
            // centred paragraph.
            Paragraph paragraphPrivacidad = new Paragraph("Aviso de Privacidad \n https://www.acme.example/aviso-de-privacidad");
            paragraphPrivacidad.setAlignment(Paragraph.ALIGN_CENTER);

            privacidadCell.addElement(paragraphPrivacidad);

            datosCobroTable.addCell(privacidadCell);

            document.add(datosCobroTable);

            // The document is closed before openPdfFile, so the file on disk is complete when the
            // viewer reads it.
            document.close();

            openPdfFile(file.getAbsoluteFile());

        } catch (DocumentException | IOException e) {
            // Only the checked DocumentException and IOException are caught here. A runtime
            // failure, such as a null from createBarcode or missing bet data, propagates to the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Same bet-ticket layout as saveTicketToDownloads, but written to outputUri and opened with
     * openPdf. Two parts differ. The amounts block also appears for tipoApuesta 2, with a "Premio"
     * label, an extra retenciones row and a "Total a pagar" label. In the closing notices, the
     * validity and privacy lines use 7-point bold.
     */
    public void writeTicketToUri() {

        PdfWriter writer = null;

        //Set custom page size
        Rectangle ticketPageSize = new Rectangle(216, 580);
        Document document = new Document(ticketPageSize, 15, 15, 45, 20);

        try {

            // The output stream comes from the ContentResolver for outputUri, so this method needs
            // the four-argument constructor.
            writer = PdfWriter.getInstance(document, context.getContentResolver().openOutputStream(outputUri));
            document.open();

            Font bigBoldFont;
            Font subTitleFont;

            //Add Logo to file document
            Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mtclogoticket)).getBitmap();
            // Third copy of the logo and header block; it must stay in step with logoHeaderTable
            // and saveTicketToDownloads.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
            byte[] byteArray = stream.toByteArray();

            Image logo = Image.getInstance(stream.toByteArray());

            //Set up the table
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);

            //Set up paragraph paragraph details
            bigBoldFont = new Font(Font.FontFamily.HELVETICA, 9, Font.BOLD);
            subTitleFont = new Font(Font.FontFamily.HELVETICA, 9);

            //Set up paragraph parts content
            Paragraph nombreComercial = new Paragraph(ticket.getNombreComercial(), bigBoldFont);
            nombreComercial.setAlignment(Paragraph.ALIGN_CENTER);
            Paragraph direccion = new Paragraph(ticket.getDireccion(), subTitleFont);
            direccion.setAlignment(Paragraph.ALIGN_CENTER);
            Paragraph rfc = new Paragraph(ticket.getRfc(), subTitleFont);
            rfc.setAlignment(Paragraph.ALIGN_CENTER);

            //Construct the table cells to be able to add them to table
            PdfPCell logoCell = new PdfPCell();
            PdfPCell nameCell = new PdfPCell();
            PdfPCell addressCell = new PdfPCell();
            PdfPCell rfcCell = new PdfPCell();
            logoCell.setPaddingLeft(40);
            logoCell.setPaddingRight(40);

            //Set border to 0 to remove
            logoCell.setBorder(0);
            nameCell.setBorder(0);
            addressCell.setBorder(0);
            rfcCell.setBorder(0);

            logoCell.addElement(logo);

            nameCell.addElement(nombreComercial);
            addressCell.addElement(direccion);
            rfcCell.addElement(rfc);

            table.addCell(logoCell);
            table.addCell(nameCell);
            table.addCell(addressCell);
            table.addCell(rfcCell);

            //Align the whole table
            table.setHorizontalAlignment(Element.ALIGN_CENTER);

            document.add(table);

            // =========================================
            // Date and branch
            // =========================================

            PdfPTable headerTable = new PdfPTable(2);
            headerTable.setWidthPercentage(100);

            PdfPCell fechaCell = new PdfPCell();
            PdfPCell sucursalCell = new PdfPCell();
            fechaCell.setBorder(0);
            sucursalCell.setBorder(0);

            Paragraph fecha = new Paragraph("Fecha: " + ticket.getFecha(), subTitleFont);
            Paragraph sucursal = new Paragraph("Sucursal: " + ticket.getSucursal(), subTitleFont);
            sucursal.setAlignment(Paragraph.ALIGN_RIGHT);

            fechaCell.addElement(fecha);
            sucursalCell.addElement(sucursal);

            headerTable.addCell(fechaCell);
            headerTable.addCell(sucursalCell);

            document.add(headerTable);

            //Set up table
            PdfPTable cashierTable = new PdfPTable(1);
            cashierTable.setWidthPercentage(100);

            PdfPCell cajeroCell = new PdfPCell();
            cajeroCell.setBorder(0);

            Paragraph cajero = new Paragraph("Cajero: " + ticket.getCajero(), subTitleFont);
            sucursal.setAlignment(Paragraph.ALIGN_LEFT);


            cajeroCell.addElement(cajero);

            cashierTable.addCell(cajeroCell);

            document.add(cashierTable);

            // =========================================
            // Datos de la apuesta headers
            // =========================================
            PdfPTable datosApuestaHeaderTable = new PdfPTable(1);
            datosApuestaHeaderTable.setWidthPercentage(100);
            // The 10-point spacing before the grey band matches the Downloads version, so both
            // outputs have the same vertical rhythm.
            datosApuestaHeaderTable.setSpacingBefore(10);

            PdfPCell datosApuestaHeaderCell = new PdfPCell();
            datosApuestaHeaderCell.setBackgroundColor(BaseColor.GRAY);
            datosApuestaHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            datosApuestaHeaderCell.setVerticalAlignment(Element.ALIGN_CENTER);

            Paragraph datos_apuesta = new Paragraph("Datos de la apuesta", subTitleFont);
            datos_apuesta.setAlignment(Paragraph.ALIGN_CENTER);


            datosApuestaHeaderCell.addElement(datos_apuesta);

            datosApuestaHeaderTable.addCell(datosApuestaHeaderCell);

            document.add(datosApuestaHeaderTable);

            // =========================================
            // Datos de la apuesta
            // =========================================

            PdfPTable datosApuestaTable = new PdfPTable(1);
            cashierTable.setWidthPercentage(100);

            PdfPCell cellNumeroBoleto = new PdfPCell();
            cellNumeroBoleto.setBorder(0);

            Paragraph paragraphNumeroBoleto = new Paragraph("# DE BOLETO", subTitleFont);
            paragraphNumeroBoleto.setAlignment(Paragraph.ALIGN_CENTER);

            cellNumeroBoleto.addElement(paragraphNumeroBoleto);

            // ****************** Barcode ****************
            PdfPCell cellBarcode = new PdfPCell();
            cellBarcode.setBorder(0);

            PdfPCell cellNumeroBoleto2 = new PdfPCell();
            cellNumeroBoleto2.setBorder(0);

            // Generate the barcode image as a Bitmap
            Bitmap barcodeBitmap = createBarcode(ticket.getAutorizacion());
            // Convert the Bitmap to a byte array
            ByteArrayOutputStream barcodestream = new ByteArrayOutputStream();
            // As in the Downloads version, the barcode encodes getAutorizacion(), and the lossless
            // PNG keeps its bars exact.
            barcodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, barcodestream);
            byte[] barcodeByteArray = barcodestream.toByteArray();

            // Add the barcode image to the table
            Image barcodeImage = Image.getInstance(barcodeByteArray);
            // Recycled only after the PNG bytes have been read into the iText image, which no
            // longer needs the bitmap.
            barcodeBitmap.recycle();

            cellBarcode.addElement(barcodeImage);
            cellBarcode.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellBarcode.setVerticalAlignment(Element.ALIGN_CENTER);

            // ****************** Barcode ****************

            Paragraph paragraphNumeroBoleto2 = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getBoletoNumero(), subTitleFont);
            paragraphNumeroBoleto2.setAlignment(Paragraph.ALIGN_CENTER);

            cellNumeroBoleto2.addElement(paragraphNumeroBoleto2);

            PdfPCell blancoCell = new PdfPCell();
            blancoCell.setBorder(0);

            Paragraph paragraphDash = new Paragraph("----------------------------------------", subTitleFont);
            paragraphDash.setAlignment(Paragraph.ALIGN_CENTER);

            blancoCell.addElement(paragraphDash);

            datosApuestaTable.addCell(cellNumeroBoleto);
            datosApuestaTable.addCell(cellBarcode);
            datosApuestaTable.addCell(cellNumeroBoleto2);
            datosApuestaTable.addCell(blancoCell);

            document.add(datosApuestaTable);

            //  Add fecha de evento and dash line

            PdfPTable datosFechaApuestaTable = new PdfPTable(2);
            datosFechaApuestaTable.setWidthPercentage(100);

            PdfPCell fechaEventoCell = new PdfPCell();
            fechaEventoCell.setBorder(0);
            PdfPCell fechaApuestaCell = new PdfPCell();
            fechaApuestaCell.setBorder(0);

            // The event date row exists only for type 1, so type 2 tickets start their details
            // with the event line.
            if (ticket.getTipoApuesta() == 1) {
                Paragraph paragraphFechaEvento = new Paragraph("Fecha: ", subTitleFont);
                Paragraph paragraphFechaApuesta = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getApuesta().getStartTime(), subTitleFont);
                paragraphFechaEvento.setAlignment(Paragraph.ALIGN_LEFT);
                paragraphFechaApuesta.setAlignment(Paragraph.ALIGN_LEFT);

                fechaEventoCell.addElement(paragraphFechaEvento);
                fechaApuestaCell.addElement(paragraphFechaApuesta);

                datosFechaApuestaTable.addCell(fechaEventoCell);
                datosFechaApuestaTable.addCell(fechaApuestaCell);
            }

            PdfPCell eventoCell = new PdfPCell();
            PdfPCell eventoNameCell = new PdfPCell();
            eventoCell.setBorder(0);
            eventoNameCell.setBorder(0);

            Paragraph paragraphEvento = new Paragraph("Evento: ", subTitleFont);
            Paragraph paragraphEventoName = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getApuesta().getEvento(), subTitleFont);
            paragraphEvento.setAlignment(Paragraph.ALIGN_LEFT);
            paragraphEventoName.setAlignment(Paragraph.ALIGN_LEFT);

            eventoCell.addElement(paragraphEvento);
            eventoNameCell.addElement(paragraphEventoName);

            datosFechaApuestaTable.addCell(eventoCell);
            datosFechaApuestaTable.addCell(eventoNameCell);

            PdfPCell seleccionCell = new PdfPCell();
            PdfPCell seleccionNameCell = new PdfPCell();
            seleccionCell.setBorder(0);
            seleccionNameCell.setBorder(0);

            Paragraph paragraphSeleccion = new Paragraph("Selección: ", subTitleFont);
            Paragraph paragraphSeleccionName = new Paragraph(ticket.getVentaApuesta().getDatosTicket().getApuesta().getSeleccion(), subTitleFont);
            paragraphSeleccion.setAlignment(Paragraph.ALIGN_LEFT);
            paragraphSeleccionName.setAlignment(Paragraph.ALIGN_LEFT);

            seleccionCell.addElement(paragraphSeleccion);
            seleccionNameCell.addElement(paragraphSeleccionName);

            datosFechaApuestaTable.addCell(seleccionCell);
            datosFechaApuestaTable.addCell(seleccionNameCell);


            document.add(datosFechaApuestaTable);

            PdfPTable dashDateTable = new PdfPTable(1);
            datosFechaApuestaTable.setWidthPercentage(100);

            PdfPCell dashDateCell = new PdfPCell();
            dashDateCell.setBorder(0);

            Paragraph paragraphDashDate = new Paragraph("----------------------------------------", subTitleFont);
            paragraphDashDate.setAlignment(Paragraph.ALIGN_CENTER);

            dashDateCell.addElement(paragraphDashDate);

            dashDateTable.addCell(dashDateCell);

            document.add(dashDateTable);


            // Add monetary info
            if (ticket.getTipoApuesta() == 1 || ticket.getTipoApuesta() == 2) {
                // Types 1 and 2 show amounts; any other tipoApuesta skips this block, and the grey
                // "Datos de cobro" band follows the dashed rule directly.
                PdfPTable datosMonetaryTable = new PdfPTable(2);
                datosFechaApuestaTable.setWidthPercentage(100);

                PdfPCell montoCell = new PdfPCell();
                PdfPCell montoNumCell = new PdfPCell();
                PdfPCell ganaciaCell = new PdfPCell();
                PdfPCell ganaciaNumCell = new PdfPCell();
                PdfPCell retencionesCell = new PdfPCell();
                PdfPCell retencionesNumCell = new PdfPCell();
                PdfPCell totalCell = new PdfPCell();
                PdfPCell totalNumCell = new PdfPCell();
                montoCell.setBorder(0);
                montoNumCell.setBorder(0);
                ganaciaCell.setBorder(0);
                ganaciaNumCell.setBorder(0);
                retencionesCell.setBorder(0);
                retencionesNumCell.setBorder(0);
                totalCell.setBorder(0);
                totalNumCell.setBorder(0);


                NumberFormat mxCurrencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

                Paragraph paragraphMonto = new Paragraph("Monto de la apuesta:", subTitleFont);
                Paragraph paragraphMontoNum = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getMontoApostado()), subTitleFont);
                Paragraph paragraphGanaciaLabel;
                // Only the winnings label depends on the type; both types format the same
                // getAGanar value.
                if (ticket.getTipoApuesta() == 1) {
                    paragraphGanaciaLabel = new Paragraph("Ganancia posible: ", subTitleFont);
                } else {
                    paragraphGanaciaLabel = new Paragraph("Premio: ", subTitleFont);
                }
                Paragraph paragraphGanacia = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getAGanar()), subTitleFont);

                // The retenciones paragraphs are built and placed into their cells only for type
                // 2. For type 1 those two cells stay empty and are never added to the table.
                if (ticket.getTipoApuesta() == 2) {
                    Paragraph paragraphRetencionesLabel = new Paragraph("Retenciones: ", subTitleFont);
                    Paragraph paragraphRetenciones = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getRetencion()), subTitleFont);
                    paragraphRetencionesLabel.setAlignment(Paragraph.ALIGN_RIGHT);
                    paragraphRetenciones.setAlignment(Paragraph.ALIGN_RIGHT);
                    retencionesCell.addElement(paragraphRetencionesLabel);
                    retencionesNumCell.addElement(paragraphRetenciones);
                }

                Paragraph paragraphTotalLabel;
                Paragraph paragraphTotal;

                // Both branches print getACobrar; only the label changes, and the type-1 label
                // ends in a colon.
                if (ticket.getTipoApuesta() == 1) {
                    paragraphTotalLabel = new Paragraph("Total a cobrar:", subTitleFont);
                    paragraphTotal = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getACobrar()), subTitleFont);
                } else {
                    paragraphTotalLabel = new Paragraph("Total a pagar", subTitleFont);
                    paragraphTotal = new Paragraph(mxCurrencyFormat.format(ticket.getVentaApuesta().getDatosTicket().getValores().getACobrar()), subTitleFont);
                }

                paragraphMonto.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphMontoNum.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphGanaciaLabel.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphGanacia.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphTotalLabel.setAlignment(Paragraph.ALIGN_RIGHT);
                paragraphTotal.setAlignment(Paragraph.ALIGN_RIGHT);

                montoCell.addElement(paragraphMonto);
                montoNumCell.addElement(paragraphMontoNum);
                // Here ganaciaCell holds the label and ganaciaNumCell the amount, and ganaciaCell
                // is added first, so the label is on the left.
                ganaciaCell.addElement(paragraphGanaciaLabel);
                ganaciaNumCell.addElement(paragraphGanacia);
                totalCell.addElement(paragraphTotalLabel);
                totalNumCell.addElement(paragraphTotal);

                // The rows come out in this order: bet amount, winnings or prize, retenciones
                // (type 2 only), then the total. A type-2 ticket therefore has eight cells in four
                // rows, and a type-1 ticket six cells in three.
                datosMonetaryTable.addCell(montoCell);
                datosMonetaryTable.addCell(montoNumCell);
                datosMonetaryTable.addCell(ganaciaCell);
                datosMonetaryTable.addCell(ganaciaNumCell);

                // Adding the retenciones pair only for type 2 keeps the cell count even, so the
                // total stays in its own row.
                if (ticket.getTipoApuesta() == 2) {
                    datosMonetaryTable.addCell(retencionesCell);
                    datosMonetaryTable.addCell(retencionesNumCell);
                }

                datosMonetaryTable.addCell(totalCell);
                datosMonetaryTable.addCell(totalNumCell);

                document.add(datosMonetaryTable);
            }

            // =========================================
            // Datos de cobro headers
            // =========================================
            PdfPTable datosCobroHeaderTable = new PdfPTable(1);
            datosCobroHeaderTable.setWidthPercentage(100);
            datosCobroHeaderTable.setSpacingBefore(10);

            PdfPCell datosCobroHeaderCell = new PdfPCell();
            datosCobroHeaderCell.setBackgroundColor(BaseColor.GRAY);
            datosCobroHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            datosCobroHeaderCell.setVerticalAlignment(Element.ALIGN_CENTER);

            Paragraph datos_cobro = new Paragraph("Datos de cobro", subTitleFont);
            datos_cobro.setAlignment(Paragraph.ALIGN_CENTER);


            datosCobroHeaderCell.addElement(datos_cobro);

            datosCobroHeaderTable.addCell(datosCobroHeaderCell);

            document.add(datosCobroHeaderTable);

            // =========================================
            // Datos de cobro
            // =========================================
            PdfPTable datosCobroTable = new PdfPTable(1);
            datosCobroTable.setWidthPercentage(100);

            // Agency and instructions are still limited to type 1, so a type-2 ticket shows
            // amounts but no collection instructions.
            if (ticket.getTipoApuesta() == 1) {
                PdfPCell idAgenciaCell = new PdfPCell();
                idAgenciaCell.setBorder(0);

                // As in the Downloads version, the agency comes from the bet data's
                // getDatosSucursal().
                Paragraph paragraphIdAgencia = new Paragraph("Agencia: " + ticket.getVentaApuesta().getDatosTicket().getDatosSucursal().getSucursal(), subTitleFont);
                paragraphIdAgencia.setAlignment(Paragraph.ALIGN_CENTER);

                idAgenciaCell.addElement(paragraphIdAgencia);

                datosCobroTable.addCell(idAgenciaCell);

                PdfPCell tutorialCell = new PdfPCell();
                tutorialCell.setBorder(0);

                Paragraph paragraphTutorial = new Paragraph("1. Si tu apuesta fue ganadora o aplica devolución, puedes cobrar en cualquier punto de venta que exista Ludoplaza.", subTitleFont);
                paragraphTutorial.setAlignment(Paragraph.ALIGN_LEFT);

                tutorialCell.addElement(paragraphTutorial);

                datosCobroTable.addCell(tutorialCell);

                PdfPCell tutoriaBole2lCell = new PdfPCell();
                tutoriaBole2lCell.setBorder(0);

                Paragraph paragraphTutoria2l = new Paragraph("Proporciónale al agente el Número Boleto: " + ticket.getVentaApuesta().getDatosTicket().getBoletoNumero(), subTitleFont);
                paragraphTutoria2l.setAlignment(Paragraph.ALIGN_LEFT);

                tutoriaBole2lCell.addElement(paragraphTutoria2l);

                datosCobroTable.addCell(tutoriaBole2lCell);

                PdfPCell tutorial3Cell = new PdfPCell();
                tutorial3Cell.setBorder(0);

                Paragraph paragraphTutorial3 = new Paragraph("Es indispensable mostrar original de identificación oficial vigente con firma y fotografía expedida por autoridad Federal, Estatal o Municipal; para el caso de extranjeros pasaporte expedido en su país de origen.", subTitleFont);
                paragraphTutorial3.setAlignment(Paragraph.ALIGN_LEFT);

                tutorial3Cell.addElement(paragraphTutorial3);

                datosCobroTable.addCell(tutorial3Cell);
            }

            PdfPCell vigenciaCell = new PdfPCell();
            vigenciaCell.setBorder(0);

            // A 7-point bold font here keeps the long validity sentence to fewer lines than the
            // default font used by the Downloads version.
            Paragraph paragraphVigencia = new Paragraph("La vigencia de este boleto es de 60 días naturales a partir de la fecha en la que concluyo el evento.", new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD));
            paragraphVigencia.setAlignment(Paragraph.ALIGN_CENTER);

            vigenciaCell.addElement(paragraphVigencia);

            datosCobroTable.addCell(vigenciaCell);

            PdfPCell vigenciaCell2 = new PdfPCell();
            vigenciaCell2.setBorder(0);

            // The permit and age notice keeps 10-point bold in both versions.
            Paragraph paragraphVigencia2 = new Paragraph("Permiso SEGOB: DGAJS/SCEVP/01/2006.El juego con apuestas está estrictamente prohibido a menores de edad. No se aceptan apuestas desde E.U.A", new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD));
            paragraphVigencia2.setAlignment(Paragraph.ALIGN_CENTER);

            vigenciaCell2.addElement(paragraphVigencia2);

            datosCobroTable.addCell(vigenciaCell2);

            PdfPCell privacidadCell = new PdfPCell();
            privacidadCell.setBorder(0);

            // The privacy heading and its address also use 7-point bold, split onto two lines by
            // the embedded newline.
            Paragraph paragraphPrivacidad = new Paragraph("Aviso de Privacidad \n https://www.acme.example/aviso-de-privacidad", new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD));
            paragraphPrivacidad.setAlignment(Paragraph.ALIGN_CENTER);

            privacidadCell.addElement(paragraphPrivacidad);

            datosCobroTable.addCell(privacidadCell);

            document.add(datosCobroTable);

            // The document must be closed before openPdf so the viewer reads a finished PDF
            // through outputUri.
            document.close();

            openPdf(outputUri);

        } catch (DocumentException | IOException e) {
            // As in the Downloads version, runtime exceptions are not caught here and reach the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Writes the payment receipt with the same helpers as writeTicketAndOpen, but to the fixed
     * Downloads file, and opens it through openPdfFile. Two things differ. The paragraph before
     * the second reference block has no extra spacing, and only DocumentException and IOException
     * are caught, so runtime exceptions from the helpers reach the caller.
     */
    public void saveTicketAndOpenFile() {

        PdfWriter writer = null;

        //Set custom page size
        Rectangle ticketPageSize = new Rectangle(216, 580);
        // Same 216 by 580 point page and margins as the bet-ticket writers.
        Document document = new Document(ticketPageSize, 15, 15, 45, 20);

        try {

            // Create the PDF in the Downloads folder
            String folder_main = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            // The folder and file handling matches saveTicketToDownloads: the folder is created if
            // missing, and any earlier copy of the fixed-name file is deleted.
            String PDFpath = new File(folder_main).getAbsolutePath();
            File dir = new File(PDFpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // This file name is shared with saveTicketToDownloads, so a payment receipt and a bet
            // ticket overwrite each other.
            File file = new File(PDFpath, "AcmeTicket.pdf");
            if (file.exists()) {
                file.delete();
            }

            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            // The helper calls run in page order, the same order writeTicketAndOpen uses.
            document.add(logoHeaderTable());
            document.add(dateBranchTable());

            document.add(cashierTable());
            document.add(spacerTable());

            document.add(folioTable(ticket.getFolio(), ticket.getProducto(), ticket.getCosto()));
            document.add(referenceTable(ticket.getReferencia(), ticket.getAutorizacion(), ticket.getPin(), ticket.getSku()));

            // The second folio and reference block appears only for double-reference tickets and
            // reads the getters ending in 2.
            if (ticket.isDobleReferencia()) {
                Paragraph blankSpace = new Paragraph("");
                document.add(blankSpace);
                document.add(folioTable(ticket.getFolio2(), ticket.getProducto2(), ticket.getCosto2()));
                document.add(referenceTable(ticket.getReferencia2(), ticket.getAutorizacion2(), ticket.getPin2(), ticket.getSku2()));
            }

            // An empty paragraph separates the last reference block from the totals.
            Paragraph blankSpace = new Paragraph("");
            document.add(blankSpace);
            document.add(totalsTable());
            document.close();

            // getAbsoluteFile gives openPdfFile a full path, which FileProvider needs to match the
            // file against its configured paths.
            openPdfFile(file.getAbsoluteFile());

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Renders the text as a black-and-white CODE_128 image of 500 x 100 pixels. Returns null when
     * WriterException is thrown. Every caller in this class passes the result straight to compress, so a
     * failed encode ends that caller with NullPointerException.
     */
    public Bitmap createBarcode(String barcode) {
        // The target size is fixed at 500 by 100 pixels, and the caller's PDF image is built from
        // a bitmap of exactly these dimensions.
        MultiFormatWriter barcodeWriter = new MultiFormatWriter();
        int width = 500;
        int height = 100;

        try {
            // A text that CODE_128 cannot encode raises WriterException here, and the method then
            // returns null.
            BitMatrix bitMatrix = barcodeWriter.encode(barcode, BarcodeFormat.CODE_128, width, height);
            // RGB_565 has no alpha channel and stores two bytes per pixel, which is enough for an
            // opaque black-and-white image.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // Copies the matrix one pixel at a time, 500 x 100 = 50,000 setPixel calls. Set bits
            // become black bars and the rest white.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Reached only after a WriterException has been caught and printed.
        return null;
    }
    /**
     * Starts any installed app that can view application/pdf at the given Uri. Failures appear as
     * an alert dialog built on activity, never as an exception to the caller.
     */
    private void openPdf(Uri newUri) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(newUri, "application/pdf");
            // setFlags replaces all existing flags and addFlags then adds the read grant; swapping
            // the two calls would drop the grant. FLAG_ACTIVITY_NEW_TASK lets startActivity run
            // even when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the viewer open a content Uri it would otherwise have no
            // permission to read.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open PDFs. The file has already been written, and the dialog reports only
            // that no viewer is available.
            new MaterialAlertDialogBuilder(activity).setTitle(activity.getString(R.string.alert_atencion)).setIcon(R.drawable.img_mtc_circulo_logo).setMessage(activity.getString(R.string.error_no_pdf_app)).setPositiveButton(activity.getString(R.string.dialog_ok), null).show();
        } catch (Exception e) {
            // Any other failure while starting the viewer shows the general PDF error message
            // instead.
            new MaterialAlertDialogBuilder(activity).setTitle(activity.getString(R.string.alert_atencion)).setIcon(R.drawable.img_mtc_circulo_logo).setMessage(activity.getString(R.string.error_generar_pdf)).setPositiveButton(activity.getString(R.string.dialog_ok), null).show();
        }
    }

    /**
     * Opens a file in the viewer by first turning it into a content Uri. A plain file path cannot
     * be shared with another app this way, so the file is wrapped through FileProvider before the
     * same ACTION_VIEW intent is started.
     */
    private void openPdfFile(File booString) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the application package name plus ".provider". That provider must
            // be declared with a path covering the Downloads folder, or getUriForFile throws
            // IllegalArgumentException and the general error dialog appears.
            Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", booString);
            intent.setDataAndType(fileUri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No PDF viewer is installed; the saved file stays in Downloads, and only the dialog
            // is shown.
            new MaterialAlertDialogBuilder(activity).setTitle(activity.getString(R.string.alert_atencion)).setIcon(R.drawable.img_mtc_circulo_logo).setMessage(activity.getString(R.string.error_no_pdf_app)).setPositiveButton(activity.getString(R.string.dialog_ok), null).show();
        } catch (Exception e) {
            // This branch also catches the IllegalArgumentException from getUriForFile, so a
            // provider configuration problem appears as the general error dialog.
            new MaterialAlertDialogBuilder(activity).setTitle(activity.getString(R.string.alert_atencion)).setIcon(R.drawable.img_mtc_circulo_logo).setMessage(activity.getString(R.string.error_generar_pdf)).setPositiveButton(activity.getString(R.string.dialog_ok), null).show();
        }
    }

}
