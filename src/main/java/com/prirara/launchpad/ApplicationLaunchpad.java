package com.prirara.launchpad;

import android.app.Application;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirara.pullnotifications.NotificationsManager;

/**
 * The Class ApplicationLaunchpad.
 */
public class ApplicationLaunchpad extends Application {
    
    /** The notification manager. */
    private NotificationsManager notificationManager;
    
    /** The image button. */
    private ImageButton imageButton;
    
    /** The image home work btn. */
    private ImageButton imageBtnHomework;
    
    /** The tv notification layout. */
    private TextView tvNotificationLayout;
    
    /**
     * Gets the notification manager.
     *
     * @return the notification manager
     */
    public NotificationsManager getNotificationManager() {
        return notificationManager;
    }
    
    /**
     * Sets the notification manager.
     *
     * @param notificationManager the new notification manager
     */
    public void setNotificationManager(NotificationsManager notificationManager) {
        this.notificationManager = notificationManager;
    }
    
    /**
     * Gets the tv notification layout.
     *
     * @return the tv notification layout
     */
    public TextView getTvNotificationLayout() {
        return tvNotificationLayout;
    }
    
    /**
     * Gets the image button.
     *
     * @return the image button
     */
    public ImageButton getImageButton() {
        return imageButton;
    }
    
    /**
     * Sets the tv notification layout.
     *
     * @param tvNotificationLayout the new tv notification layout
     */
    public void setTvNotificationLayout(TextView tvNotificationLayout) {
        this.tvNotificationLayout = tvNotificationLayout;
    }
    
    /**
     * Sets the image button.
     *
     * @param imageButton the new image button
     */
    public void setImageButton(ImageButton imageButton) {
        this.imageButton = imageButton;
    }
    
    /**
     * Gets the image home work btn.
     *
     * @return the image home work btn
     */
    public ImageButton getImageBtnHomework() {
        return imageBtnHomework;
    }
    
    /**
     * Sets the image home work btn.
     *
     * @param imageBtnHomework the new image home work btn
     */
    public void setImageBtnHomework(ImageButton imageBtnHomework) {
        this.imageBtnHomework = imageBtnHomework;
    }
    
    public void releaseVariables() {
    	notificationManager = null;
    	imageButton = null;
    	imageBtnHomework = null;
    	tvNotificationLayout = null;
    }
}
