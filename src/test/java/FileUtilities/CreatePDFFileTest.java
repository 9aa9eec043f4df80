/*
 * Builds a 200 × 100 PNG with 16-bit grey and 16-bit alpha samples, white with a 3-pixel black
 * horizontal line, and converts it with CreatePDFFile. It then renders page 0 with ICEpdf, as
 * drawings are shown, and checks that the paper stays white and the line stays dark.
 */
package FileUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.util.GraphicsRenderingHints;
import org.junit.jupiter.api.Test;

/**
 * Importing a drawing: the PDF made from a 16-bit grey-and-alpha PNG shows its lines where Drawings.Drawing renders it
 */
public class CreatePDFFileTest
{
    @Test
    void SixteenBitPngShowsItsLines() throws Exception
    {
	// Two 16-bit components, grey and alpha, with alpha not premultiplied, stored as unsigned
	// shorts.
	ComponentColorModel cm = new ComponentColorModel( ColorSpace.getInstance( ColorSpace.CS_GRAY ), new int[] { 16, 16 }, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_USHORT );
	BufferedImage plan = new BufferedImage( cm, cm.createCompatibleWritableRaster( 200, 100 ), false, null );
	Graphics2D g = plan.createGraphics();
	g.setColor( Color.white );
	g.fillRect( 0, 0, 200, 100 );
	g.setColor( Color.black );
	// The line covers x 20 to 179 and y 50 to 52, so y 51 lies on it and y 20 is paper.
	g.fillRect( 20, 50, 160, 3 );
	File folder = Files.createTempDirectory( "import" ).toFile(), png = new File( folder, "plan.png" ), pdf = new File( folder, "plan.PDF" );
	ImageIO.write( plan, "png", png );

	assertTrue( new CreatePDFFile( png.getPath(), pdf.getPath() ).status );

	// as Drawing renders a PDF drawing
	Document document = new Document();
	document.setFile( pdf.getPath() );
	// The arguments are page 0, screen hints, the crop box, no rotation and zoom 1.
	BufferedImage page = (BufferedImage)document.getPageImage( 0, GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, 0f, 1f );
	// The alpha byte is masked off so only the RGB is compared with white.
	assertEquals( 0xffffff, page.getRGB( 100, 20 ) & 0xffffff, "the paper" );
	// The page is grey, so the blue byte gives the grey level; below 64 counts as dark.
	assertTrue( ( page.getRGB( 100, 51 ) & 0xff ) < 64, "the line" );
    }
}
