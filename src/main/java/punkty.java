/*
 * Timer thread for one game: it ticks once a second, lowering the program's odliczanie until it
 * reaches 0, then runs a 180-second clock while running is true and koniec is false. It unlocks
 * the program's keys when play starts and locks them again two seconds after the clock loop ends.
 */
import java.util.Date;

class punkty extends Thread {
    public volatile boolean running=true;
    public boolean czarny=false;
    public boolean koniec=false;
    public long poczatek;
    public long teraz;
    Date data;
    Date data_teraz;
    program prog;
	
    long czas_gry = 3L*60L;
    public long czas = czas_gry;
    
    punkty(program _prog){
    	  prog = _prog;
    }

    public void run(){

        while(running && !koniec && prog.odliczanie >0) {
            try {
                		sleep(1000);
                	} catch (InterruptedException e) { }
            // Stopped during the countdown: leave the countdown and keys to the next game's thread.
            if(!running) return;
            prog.odliczanie--;
            prog.repaint();
        }

    	data = new Date();
    	// Keys unlock only after the countdown, so answers given during the splash do not count.
    	prog.blokada_klawiszy = false;
    	poczatek = data.getTime();
    	
    	while(running && !koniec) {
    		data_teraz= new Date();
    		teraz = (data_teraz.getTime() - poczatek)/1000L;
    		// The count is in whole seconds: after 61.9 s, teraz is 61 and czas is 119.
    		czas = czas_gry - teraz;
    		if(czas <= 0) koniec =true;
    		// This flip drives the marker's blink colour in program.rysuj_znacznik.
    		czarny=!czarny;
            try {
                		sleep(250);
                	} catch (InterruptedException e) { }
                	prog.repaint();
    	}
    	try {
                sleep(2000);
            } catch (InterruptedException e) { }
        // The two-second pause keeps the final screen up before the keys lock for good.
        prog.blokada_klawiszy = true;
    }
}
