/*
 * Draws and runs one game on a canvas: a splash screen with a countdown, then a fretboard with a
 * blinking marker on one string and fret, above twelve keys the player presses by touch or keypad
 * to name the marked note. start builds fresh per-game state in init (scores, note tables in d,
 * the timer thread p). It then starts a thread whose run draws the first note and sets init to 1,
 * which lets the fretboard be drawn. The p thread counts down, unlocks the keys, runs the clock
 * and ends the game, while the key and pointer handlers score answers in wcisnieto_dzwiek. All
 * drawing uses a 750 by 600 layout scaled by xx and yy, and paint rotates it for landscape.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class program extends Canvas implements Runnable {

    /**
     * The pixel size the layout is scaled to; init sets it per game, with width and height swapped
     * in landscape.
     */
    private int szerokosc = 240;
    private int wysokosc = 320;
    private int punkty=0,bledy=0;

    
    /* obrazy */
    private Image foto;

    /*  ---- dane ---- */
    public dzwieki d;
    public int init=0,typ_git=0;
    public double version=1.5;
    public boolean kursor_na_klawiszach=false,blad=false,english,lewy=false, blokada_klawiszy = true, pion=true;
    public String nick;
    public punkty p;
    public int wynik;
    public int odliczanie=3;
    public int rekord=0;

    /*  kolory  */
    int kolor_progow1, kolor_progow2, kolor_markerow, kolor_podstrunnicy, kolor_strun, kolor_tla;

    /*  wspolrzedne progow i strun  */
    public int[] wspolrzedne_x_progow;//0 do 12
    public int[][] wspolrzedne_y_strun;//<0,1> gryf, struny 0-5

    Font f_odliczanie, f_autor;
    private Display display;
    Form settingsForm;
    
    /*  odbicie wspolrzednej x dla gryfu leworecznego */
    int getX(int x){
    	// 720 is the right end of the fingerboard (filled from 10 with width 710), so a
    	// left-handed fret at 10 lands at 710.
    	return lewy ? 720-x : x;
    }


    /*  wczytanie obrazka   */
    public program(Display _display, Form f) {
        display =_display;
        settingsForm = f;
	try{
        foto = Image.createImage("/foto.png");
        }catch(Exception e){}

    }

    /*  metoda odwzorowujaca prog gryfu */
    void prog(Graphics g,int x, int y){
        // The bass neck is shorter and 20 units lower, matching its fingerboard, which rysuj_gryf
        // fills at 247 instead of 227.
        int wys= typ_git==2 ? 106 : 126;
        if(typ_git==2){ // jesli to basy
        	y+=20;
        }
        g.setColor(kolor_progow1);/* kolor cienia progu */
        g.drawLine(xx(x)+1,yy(y-2),xx(x)+1,yy(wys+y+3));
        g.setColor(kolor_progow2);/* kolor progu */
        g.drawLine(xx(x),yy(y-3),xx(x),yy(wys+y+4));
        g.drawLine(xx(x)+2,yy(y-3),xx(x)+2,yy(wys+y+4));
    }

    /*  metoda rysujaca kolko w prostokacie x,y,szer,wys */
    public void fillOval(Graphics g, int x, int y, int szer, int wys)
    {
		g.fillArc(xx(x),yy(y),xx(szer),yy(wys),0,360);
    }

    /*  metoda rysujaca znacznik - losowy punkt do wskazania */
    void rysuj_znacznik(Graphics g, int gryf, int struna, int prog){
        if(d!=null && d.wylosowano==1){
            // p.czarny flips every 250 ms in the timer thread, so the marker blinks between black
            // and white.
            g.setColor((p.czarny) ? 0x0 : 0xFFFFFF);
            int srednia = (prog==0)? wspolrzedne_x_progow[prog]: (wspolrzedne_x_progow[prog]+wspolrzedne_x_progow[prog-1])/2;
            srednia--;
            fillOval(g,srednia-3, wspolrzedne_y_strun[gryf][struna]-4, 18, 16);
        }
    }

    /*  metoda rysujaca gryf  */
    void rysuj_gryf(Graphics g){
	// init becomes 1 only after run has drawn the first note, so d.wylosowany holds valid indices
	// here.
	if(init==1){/*  rysuj dopiero po wylosowaniu pierwszego dzwieku   */
            g.setColor(kolor_podstrunnicy);
            // The double-necked guitar adds an upper fingerboard; the else pairs only with the
            // bass test, so every type except bass also fills the standard lower one.
            if(typ_git==1) // tutaj 1 to gitara dwugryfowa, gorny gryf
                g.fillRect(xx(10),yy(52),xx(710),yy(137));
            if(typ_git==2) // tutaj 2 to basy, czyli 4 struny
                g.fillRect(xx(10),yy(247),xx(710),yy(119));
            else
                g.fillRect(xx(10),yy(227),xx(710),yy(137));

            int dystans=0;
            int i;
            for(i=0;i<13;i++){
                dystans+=i; // <-- grunt w tym ze kazdy prog jest zblizony do sodka +1px co iteracje
                if(typ_git==1)prog(g,getX(10+i*65-dystans),55);/*  rysuje prog   */
                prog(g,getX(10+i*65-dystans),230);/*  rysuje prog   */
                // rysuj_znacznik reads these mirrored positions at the end of this method, so they
                // must be filled before the marker is drawn.
                wspolrzedne_x_progow[i]=getX(10+i*65-dystans);/*  w wspolrzedne progow wrzucam pozycje progow    */
                int srodek= ( (10+i*65-dystans) +(10+(i+1)*65-(dystans+i)))/2; // dla ustalenia markerów ;}
                srodek +=(lewy)?1:-1; //korekcja, lewa strona w dziwny sposób wychodzi zawsze 1 na minus
                int mr=14; //srednica kropek w markerach

                if(i==2 || i==4 || i==6 || i==8 || i==14 || i==16 || i==18 || i==20){
                    g.setColor(kolor_markerow);
                    if(typ_git==1)fillOval(g,getX(srodek),112,mr,mr-2);
                    fillOval(g,getX(srodek),(typ_git==2)? 302: 287,mr,mr-2);
                }

                if(i==11 || i==23){
                    g.setColor(kolor_markerow);
                    if(typ_git==1)fillOval(g,getX(srodek),139,mr,mr-2);
                    if(typ_git==1)fillOval(g,getX(srodek),90,mr,mr-2);
                    if(typ_git==2)fillOval(g,getX(srodek),334,mr,mr-2);
                    if(typ_git==2)fillOval(g,getX(srodek),269,mr,mr-2);
                    else {
                        fillOval(g,getX(srodek),314,mr,mr-2);
                        fillOval(g,getX(srodek),265,mr,mr-2);
                    }
                }
            }
                /*  rysowanie strun  */
            g.setColor(kolor_strun);
            for(i=0;i<6;i++){// grubsze struny rysowane podwojnie
                // Row 0 holds the upper neck's strings, 24 apart from 57. Row 1 holds the lower
                // neck's strings from 231, or for the bass 32 apart from 190, of which only
                // strings 2 to 5 (254 to 350) are drawn. d.wylosowany[0] and [1] index these rows.
                wspolrzedne_y_strun[0][i]=57+24*i;
                wspolrzedne_y_strun[1][i]=(typ_git!=2)? (231+24*i) : (190+32*i);
                if(typ_git==1){//<< gorny gryf
                    g.drawLine(xx(10),yy(wspolrzedne_y_strun[0][i]),xx(720),yy(wspolrzedne_y_strun[0][i]));
                    if(i>1)
                        g.drawLine(xx(10),yy(wspolrzedne_y_strun[0][i])+1,xx(710),yy(wspolrzedne_y_strun[0][i])+1);
                }
                // Thicker strings get a second line one pixel lower: strings 3 to 5 on the lower
                // neck, plus string 2 for the bass.
                if(typ_git!=2 || i>1)// basy maja tylko 4 struny
                    g.drawLine(xx(10),yy(wspolrzedne_y_strun[1][i]),xx(720),yy(wspolrzedne_y_strun[1][i]));
                if(i>2||(typ_git==2&&i==2))
                    g.drawLine(xx(10),yy(wspolrzedne_y_strun[1][i])+1,xx(720),yy(wspolrzedne_y_strun[1][i])+1);
            }
            // The marker is hidden once the timer has set koniec.
            if(!p.koniec)
                rysuj_znacznik(g, d.wylosowany[0], d.wylosowany[1], d.wylosowany[2]);
        }
    }
    
    int lewa_punkty = 520;

    /**
     * Writes the status line at the top with the remaining seconds from p.czas, the score and the
     * error count, and shows the error message while blad holds.
     */
    void rysuj_punkty(Graphics g){
	g.setColor(0xFFFFFF);
	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	String statut;
	if (english){
	    statut = "Time: "+p.czas+" Scr: " + punkty + "  Err: " + bledy;
	    // The percentage appears only after at least one answer, so the division never has a zero
	    // divisor: 3 right and 1 wrong give 300/4 = 75%.
	    if (punkty>0 || bledy >0){
		int wyn=(punkty*100)/(punkty+bledy);
		statut+= " (" + wyn+"%)";
	    }
	    if(blad && !p.koniec){
		g.setColor(0xFF0000);
		g.drawString("Error!!! Try again",5,yy(190),0);
	    }
	}else{
	    statut = "Czas:"+p.czas+" Pkt:" + punkty + " B\u0142\u0119dy:" + bledy;
	    if (punkty>0 || bledy >0){
		int wyn=(punkty*100)/(punkty+bledy);
		statut+= "(" + wyn+"%)";
	    }
	    if(blad && !p.koniec){
        	g.setColor(0xFF0000);
                g.drawString("B\u0142\u0105d!!! Spr\u00F3buj ponownie",5,yy(190),0);
            }
	}
	g.drawString(statut,0,3,0);
    }

    public void paint(Graphics g1){
        // Each paint draws into a new off-screen image of the layout size, then copies it to the
        // screen in one step.
        Image obraz = Image.createImage(szerokosc, wysokosc);
        Graphics g = obraz.getGraphics();
        g.setColor(kolor_tla);
        g.fillRect(0,0,szerokosc,wysokosc);

        if(odliczanie>0){
	    g.drawImage(foto,szerokosc/2,wysokosc/2,Graphics.HCENTER|Graphics.VCENTER);
	    g.setColor(0xFFFFFF);
	    g.setFont(f_autor);
	    g.drawString("Fingerboard Master "  ,xx(5), yy(5), 0);
	    g.drawString("by Sample Author 2012 " ,xx(5), yy(45), 0);
	    g.drawString("www.sample.example " ,xx(5), yy(90), 0);
	    g.setFont(f_odliczanie);
	    g.drawString(""+odliczanie+" ...",szerokosc/3, wysokosc-35, 0);

        }else{
        rysuj_gryf(g);
            g.setColor(kolor_podstrunnicy);
            // The backing strip spans all twelve keys: 12*(2+60)+6 = 750 units, starting 3 units
            // left of the first key.
            g.fillRect(xx(d.klawisze[0].x-3),yy(d.klawisze[0].y-3),xx(12*(2+d.klawisze[0].szerokosc)+6),yy(d.klawisze[0].wysokosc+6));
            for(int i=0;i<12;i++){
                d.klawisze[i].rysuj(g);
            }
            rysuj_punkty(g);

            if(!p.koniec){
                d.zaznacz_dzwiek(g);
            }else{
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		String gameover = english ? "Game Over! - scores:" : "Koniec gry! - wynik:";
                g.setColor(0xFF0000);
                // The message shows punkty minus bledy as computed; only the stored wynik is
                // raised to zero when it is negative.
                wynik = punkty - bledy;
                gameover +=wynik;
                if(wynik<=0) wynik=0;
                    g.drawString(gameover,5,yy(190),0);
            }	
        }
        // In landscape the image, built with swapped width and height, is turned 90 degrees so it
        // fills the portrait-shaped canvas.
        if(pion) 
        	g1.drawImage(obraz,0,0,0);
        else    
                g1.drawRegion(obraz,0,0,szerokosc,wysokosc,Sprite.TRANS_ROT90,0,0,Graphics.LEFT|Graphics.TOP);
    }

    public void setParameters(String _nick, boolean _english, boolean _gryf, int _typ, boolean _pionowa)
    {
        nick=_nick;
	lewy=_gryf;
        english=_english;
	// Maps the menu index (0 guitar, 1 bass, 2 double-necked) to the codes used here: bass 2,
	// double-necked 1, guitar 0.
	typ_git=_typ==1 ? 2:(_typ==2 ? 1:0); //bas jako 2, gitara dwugryfowa jako 1
	pion=_pionowa;
    }

    public int xx(int x){
        return (szerokosc*x/750);
    }

    public int yy(int y){
        return (wysokosc*y/600);
    }

    /**
     * Each game gets fresh scores, note tables, countdown, locked keys and timer thread, sized to
     * the current orientation.
     */
    public void init(){
        punkty=0;
        bledy=0;
	blad=false;
	odliczanie=3;
	blokada_klawiszy=true;
	// The canvas size is read per game, so a change of orientation between games takes effect.
	if (pion) {
       		szerokosc = getWidth();
		wysokosc = getHeight();
	}else{
		szerokosc = getHeight();
		wysokosc = getWidth();
	}
	f_odliczanie = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	f_autor = Font.getDefaultFont();
        
        kolor_progow1= 0xFFFF00;
        kolor_progow2= 0x787800;
        kolor_markerow= 0xB87C3C;
        kolor_podstrunnicy= 0x482400;
        kolor_strun= 0xD2C8BE;
        kolor_tla= 0;

        // The keys are laid out for the size chosen above, and the string coordinate rows hold two
        // necks of six strings.
        d=new dzwieki(szerokosc, wysokosc);
        wspolrzedne_x_progow = new int[25]; // ponumeruje wspolrzedne progow
        wspolrzedne_y_strun = new int[2][6];

        // The timer thread shares this object: it decrements odliczanie, sets blokada_klawiszy and
        // calls repaint.
        p=new punkty(this);
        p.start();
    }

    /**
     * init runs before t.start, so run finds d already built when it draws the first note.
     */
    public void start(){
        Thread t = new Thread(this);
        init();
        t.start();
    }

    public void run(){
        d.losuj_dzwiek(typ_git);
        init=1;
        repaint();
    }
    protected void pointerReleased(int x, int y){
            d.pusc_klawisze();
            repaint();
    }

    public void pointerPressed( int x, int y){
            for (int i=0;i<12;i++)
                if((pion && d.klawisze[i].mouseInside(x,y)) || (!pion && d.klawisze[i].mouseInside(y,wysokosc-x))){
                    wcisnieto_dzwiek(d.nazwa_dzwieku(i));
                    return;
                }
    }

    public void stop(){
        // running is volatile, so the timer thread sees the change and leaves its loops at its
        // next check.
        p.running=false;
	p= null;
    }

    public void destroy(){
        p.running=false;
       	p=null;
    }

    public void wcisnieto_dzwiek(String dzwiek){
        // Answers are ignored while the keys are locked, which covers the countdown and the time
        // after the timer locks them again at the end.
        if(blokada_klawiszy) return;
        if(dzwiek.compareTo(d.wylosowany_dzwiek)==0){
            punkty++;
            blad=false;
            // A right answer lights the key green and draws the next note at once; a wrong one
            // lights it red, vibrates for 500 ms and keeps the same note.
            d.wcisnij_klawisz(dzwiek,0x00FF00);
            d.losuj_dzwiek(typ_git);
        }else{
            bledy++;
            blad=true;
            d.wcisnij_klawisz(dzwiek,0xFF0000);
	    if (display != null) display.vibrate(500);	
        }
        repaint();
    }

    public int dane(){
        // Derives a number from the nick length and the stored wynik; an empty nick gives the
        // first fixed value whatever the score.
        if(nick.length()==0) return 131;
        if(wynik==0)return 79;
        return 3*wynik+57+19*nick.length();
    }

    public boolean shift=false;
    public boolean ctrl=false;

    protected void keyReleased(int keyCode){
        // Any key release clears every highlight, so a key stays lit only while it is held.
        d.pusc_klawisze();
        repaint();
    }

    protected void keyPressed(int keyCode){

	// Keypad keys follow the labels drawn on the piano keys (1 for C through # for B). Typed
	// letters give the natural in lower case and the sharp above it in upper case, so 'A' is A#.
	switch (keyCode){
		case Canvas.KEY_NUM0:
		case 'A':
			wcisnieto_dzwiek("A#");
		break;
		case Canvas.KEY_NUM1:
		case 'c':
			wcisnieto_dzwiek("C");
		break;
		case Canvas.KEY_NUM2:
		case 'C':
			wcisnieto_dzwiek("C#");
		break;
		case Canvas.KEY_NUM3:
		case 'd':
			wcisnieto_dzwiek("D");
		break;
		case Canvas.KEY_NUM4:
		case 'D':
			wcisnieto_dzwiek("D#");
		break;
		case Canvas.KEY_NUM5:
		case 'e':
			wcisnieto_dzwiek("E");
		break;
		case Canvas.KEY_NUM6:
		case 'f':
			wcisnieto_dzwiek("F");
		break;
		case Canvas.KEY_NUM7:
		case 'F':
			wcisnieto_dzwiek("F#");
		break;
		case Canvas.KEY_NUM8:
		case 'g':
			wcisnieto_dzwiek("G");
		break;
		case Canvas.KEY_NUM9:
		case 'G':
			wcisnieto_dzwiek("G#");
		break;
		case Canvas.KEY_STAR:
		case 'a':
			wcisnieto_dzwiek("A");
		break;
		case Canvas.KEY_POUND:
		case 'b':
			wcisnieto_dzwiek("B");
		break;
	}
        repaint();
    }

}
