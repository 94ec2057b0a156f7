/*
 * Holds the note tables and the twelve on-screen keys, and picks the note the player must name.
 * The constructor fills two six-string fretboards, one tuned E-B-G-D-A-E and one B-G-D-A-E-B, by
 * stepping each open string up the chromatic scale, and creates one key per pitch class.
 * losuj_dzwiek picks neck, string and fret and stores the note found there. wcisnij_klawisz and
 * pusc_klawisze set and clear the pressed state that the keys draw.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class dzwieki {    
    String[] chromat = { "C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
    String[] klawisze_tel = { "1","2","3","4","5","6","7","8","9","*","0","#"};
    public String[][] gryf1;  /* standard */
    public String[][] gryf2;  /* drugi gryf */
    public String[][] gryf;
    public String wylosowany_dzwiek;
    public int[] wylosowany;
    public int wylosowano=0;
    public int poprzednio_wylosowany_prog=30;
    public Random rand;
    public klawisz[] klawisze;

    public String nazwa_dzwieku(int i){
        return i>=0 && i<=11 ? chromat[i] : "";
    }

    /**
     * The argument must be one of the twelve chromat names, because the search has no bound; B
     * wraps to C.
     */
    private String nastepny_dzwiek(String dzwiek){
        int i=0;
        while(dzwiek.compareTo(chromat[i])!=0) i++;
        i= (i==11) ? 0 : i+1;
        return chromat[i];
    }

    dzwieki(int s, int w)
    {
        wylosowany = new int[3];
        gryf1=new String[6][25];
        gryf2=new String[6][25];
        rand = new Random();

        gryf1[0][0]="E";
        gryf1[1][0]="B";
        gryf1[2][0]="G";
        gryf1[3][0]="D";
        gryf1[4][0]="A";
        gryf1[5][0]="E";

        gryf2[0][0]="B";
        gryf2[1][0]="G";
        gryf2[2][0]="D";
        gryf2[3][0]="A";
        gryf2[4][0]="E";
        gryf2[5][0]="B";

        int i;
        for(i=0;i<=5;i++){
            String nastepny=gryf1[i][0];
            String nastepny2=gryf2[i][0];
            // Column j holds the note j semitones above the open string, so gryf1[0][1] is F and
            // gryf1[0][12] is E again.
            for(int j=1;j<=24;j++){
                nastepny = nastepny_dzwiek(nastepny);
                nastepny2 = nastepny_dzwiek(nastepny2);
                gryf1[i][j]=nastepny;
                gryf2[i][j]=nastepny2;
            }
        }
        klawisze = new klawisz[12];
        for(i=0;i<12;i++){
            // Key i sits at x 10+62*i in a 750 by 600 layout. It gets the screen size for scaling
            // and the phone key label with the same index.
            klawisze[i]=new klawisz(chromat[i],10+62*i,390,s,w,klawisze_tel[i]);
        }
    }

    void zaznacz_dzwiek(Graphics g){
        if(wylosowano==1){
            String napis="";
            napis=Integer.toString(wylosowany[2]);
        }
    }

    public void losuj_dzwiek(int typ_git){
        // Neck 1 (gryf1, drawn as the lower neck) is always used except for type 1, the
        // double-necked guitar, where neck 0 (gryf2, the upper neck) can also be picked.
        wylosowany[0]=(typ_git==1)? rand.nextInt(2) : 1; /* jesli typ ma rownac sie1 to <0,1> */
        // For type 2, the bass, only strings 2 to 5 of gryf1 are used, which are G, D, A and E.
        wylosowany[1]=(typ_git==2)? rand.nextInt(4)+2 : rand.nextInt(6);
        do{
           wylosowany[2]=rand.nextInt(13); // <0,12> definiuje prog
        }while(wylosowany[2]== poprzednio_wylosowany_prog);
        poprzednio_wylosowany_prog = wylosowany[2];
        gryf = (wylosowany[0]==0) ? gryf2 : gryf1;
        wylosowany_dzwiek=gryf[wylosowany[1]][wylosowany[2]];
        wylosowano=1;
    }

    public void wcisnij_klawisz(String nazwa, int kolor){
        for(int i=0;i<12;i++){
            if(chromat[i].compareTo(nazwa)==0){
                klawisze[i].wcisniety=true;
                klawisze[i].kolor_wcisnietego=kolor;
                return;
            }
        }
    }

    public void pusc_klawisze(){
        for(int i=0;i<12;i++)
            klawisze[i].wcisniety=false;
    }
}
