/*
 * Describes one on-screen piano key: its place and size in a 750 by 600 layout, its note names and
 * its phone key label. xx and yy scale layout units to the screen size given at construction.
 * Drawing and the touch test both go through them, so taps are compared in screen pixels. A key is
 * black when its name has two characters, and then it also shows the flat spelling.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class klawisz {
    public int x, y, szerokosc=40, wysokosc=130, szer_app, wys_app, kolor_wcisnietego;
    public boolean czarny=true;
    public boolean wcisniety=false;
    String nazwa, nazwa2, klawisz_tel;
    Font f;
     /* na czarnych klawiszach dwie nazwy zeby pasowaly obie enharmonie */
    String[][] enharmonia={{"C#","Db"},{"D#","Eb"},{"F#","Gb"},{"G#","Ab"},{"A#","Bb"}};

    klawisz(String _nazwa, int _x, int _y, int _s, int _w, String _kl){
        klawisz_tel=_kl;
        szer_app=_s;
        wys_app=_w;
        // These values replace the field initialisers, so every key is 60 by 170 layout units.
        szerokosc=60;
        wysokosc=170;
        nazwa=_nazwa;
        x=_x;
        y=_y;
        f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if(nazwa.length()==1) czarny = false; // jesli nazwa dluga na jeden element oznacza to naturalny
        if(czarny){ // zaleznie od nazwy podajemy enharmonie do bemola
            int i=0;
            while(!(enharmonia[i][0].compareTo(nazwa)==0) && i < 4)i++; 
            nazwa2=enharmonia[i][1];
        }
    }

    public int xx(int x){
        // Integer scaling: on a 240-pixel-wide screen, layout x 72 maps to 240*72/750 = 23.
        return (szer_app*x/750);
    }

    public int yy(int y){
        return (wys_app*y/600);
    }

    void rysuj(Graphics g){
        if(!czarny){
            // While the key is pressed, the fill comes from kolor_wcisnietego, which
            // dzwieki.wcisnij_klawisz sets together with wcisniety.
            g.setColor(wcisniety ? kolor_wcisnietego : 0xFFFFFF);
            g.fillRect(xx(x),yy(y),xx(szerokosc),yy(wysokosc));
            g.setColor(0x000000);
            g.setFont(f);
            g.drawString(nazwa,xx(x+5),yy(y+wysokosc/2),0);
        }
        else
        {
            g.setColor(wcisniety ? kolor_wcisnietego : 0x000000);
            g.fillRect(xx(x),yy(y),xx(szerokosc),yy(wysokosc));
            g.setColor(0xFFFFFF);
            g.setFont(f);
            g.drawString(nazwa,xx(x+5),yy(y+wysokosc/4),0);
            g.setColor(0xAAAAAA);
            g.drawString(nazwa2,xx(x+5),yy(y+wysokosc/4+28),0);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The phone label is white on black keys and black on white keys.
        g.setColor(czarny ? 0xFFFFFF : 0x0);
        g.drawString(klawisz_tel,xx(x+5),yy(y+3*wysokosc/4-5),0);
    }

    boolean mouseInside(int mx, int my){
        // Edges are inclusive; keys are 60 wide at a 62 pitch, so a 2-unit gap separates them.
        return ((mx>=xx(x) && mx<=xx(x+szerokosc)) && (my>=yy(y) && my<=yy(y+wysokosc)));
    }
}
