import javax.microedition.lcdui.Image;

// a font drawn from an image holding its characters side by side, in the order given
final class BitmapFont
{
    final Image image;
    final String characters;
    final int spacing;
    
    BitmapFont(final Image image, final String characters, final int spacing) {
        this.image = image;
        this.characters = characters;
        this.spacing = spacing;
    }
}
