/*
 * Shows a full-screen splash image on an orange background, then switches the display to the
 * player's playlist. A key press, a touch or a three-second countdown started when the canvas is
 * shown all go through dismiss, which cancels the shared timer first.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Canvas
{
	private MP3Player mp3Player;

    private Timer timer = new Timer();
    
    public SplashScreen(MP3Player mp3Player)
    {
    	this.mp3Player = mp3Player;	
    	setFullScreenMode(true);
    }

    protected void keyPressed(int keyCode)
    {
    	dismiss();
    }

    protected void paint(Graphics g)
    {
        g.setColor(0xEA881B);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xEA881B);
        
        // Width bands pick the image: under 150, under 220, under 290, else 290 and up; a
        // 240-pixel-wide screen gets the third.
        if( getWidth() < 150 ){
        	g.drawImage(mp3Player.getImage("Splash Screen_128x160"), getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
        }
        else if( getWidth() < 220 ){
        	g.drawImage(mp3Player.getImage("Splash Screen_208x208"), getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
        }

        else if( getWidth() < 290 ){
        	g.drawImage(mp3Player.getImage("Splash Screen_240x320"), getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
        }
        else if( getWidth() >= 290 ){
        	g.drawImage(mp3Player.getImage("Splash Screen_320x480"), getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
        }        
    }


    protected void pointerPressed(int x, int y)
    {
    	dismiss();
    }

    protected void showNotify()
    {
        // Once dismiss has cancelled the timer, schedule throws IllegalStateException, so showing
        // the canvas again starts no new countdown.
        try { timer.schedule(new CountDown(this), 3000);} 
        catch (IllegalStateException e) 
        { 
        	e.getMessage();
        }    
    }
    
    
    private void dismiss()
    {
    	// Cancelling drops a pending countdown, so an early key press or touch is not followed by
    	// a second screen switch.
    	timer.cancel();
        mp3Player.getDisplay().setCurrent(mp3Player.getLstPlayList());
    }


    private static class CountDown extends TimerTask
    {

        final SplashScreen splashScreen;


        private CountDown(SplashScreen screen)
        {
            splashScreen = screen;                        
        }

        public void run()
        {
            splashScreen.dismiss();
        }
    }
}
