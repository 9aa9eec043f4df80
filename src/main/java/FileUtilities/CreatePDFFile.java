/*
 * Builds a one-page PDF with PDFBox whose page is the image's width and height in points, with the
 * image drawn at the origin so it fills the page. status turns true only after the save succeeds;
 * any failure prints its stack trace and leaves it false.
 */
package FileUtilities;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Writes an image as a one page PDF of the image's size; status says whether it worked
 */
public class CreatePDFFile
{
    public boolean status = false;

    public CreatePDFFile( String sourceImage, String destPdf )
    {
	// The document is closed even when loading or saving fails.
	try ( PDDocument doc = new PDDocument() )
	{
	    PDImageXObject image = PDImageXObject.createFromFile( sourceImage, doc );

	    if ( image.getBitsPerComponent() > 8 ) // the drawing's PDF reader draws 8 bits per component at most
	    {
		// Redrawing into a TYPE_INT_ARGB image brings each channel to 8 bits before it is embedded
		// losslessly.
		BufferedImage source = ImageIO.read( new File( sourceImage ) ), argb = new BufferedImage( source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB );

		argb.createGraphics().drawImage( source, 0, 0, null );
		image = LosslessFactory.createFromImage( doc, argb );
	    }

	    PDPage page = new PDPage( new PDRectangle( image.getWidth(), image.getHeight() ) );

	    doc.addPage( page );

	    try ( PDPageContentStream cs = new PDPageContentStream( doc, page ) )
	    {
		cs.drawImage( image, 0, 0 );
	    }

	    doc.save( destPdf );
	    status = true;
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	}
    }
}
