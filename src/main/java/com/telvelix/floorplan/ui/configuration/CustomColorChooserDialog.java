/*
 * A dialog for picking a foreground color and a background color with one shared Swing color
 * chooser. The user sets a color in the chooser, then presses one of two buttons to store that
 * color as the background or the foreground. The pressed button repaints itself to show the stored
 * value. OK and Cancel record the canceled flag and dispose the dialog, so a caller reads
 * isCanceled and the two getters after setVisible returns.
 */
package com.telvelix.floorplan.ui.configuration;

import com.telvelix.config.AppProperties;
import com.telvelix.floorplan.Messages;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CustomColorChooserDialog extends POSDialog {
    private JColorChooser colorChooser;
    private JButton bgButton, foreButton;
    private JButton okButton, cancelButton;
    
    /**
     * Stays null until the background button is pressed, so callers must treat null as "not
     * chosen".
     */
    private Color bgColor;
    /**
     * Stays null until the foreground button is pressed; callers keep their previous foreground
     * when this is null.
     */
    private Color foreColor;
    
    public CustomColorChooserDialog() {
        // The title given here is replaced at once by setTitle on the next line.
        super(POSUtil.getBackOfficeWindow(), Messages.getString("CustomColorChooserDialog.0"), true); //$NON-NLS-1$
        setTitle(AppProperties.getAppName());
        buildContent();
    }
    
    private void buildContent() {
        colorChooser = new JColorChooser();
        ButtonActionListener buttonActionListener = new ButtonActionListener();
        
        bgButton = new JButton(Messages.getString("CustomColorChooserDialog.1")); //$NON-NLS-1$
        bgButton.addActionListener(buttonActionListener);
        
        foreButton = new JButton(Messages.getString("CustomColorChooserDialog.2")); //$NON-NLS-1$
        foreButton.addActionListener(buttonActionListener);
        
        okButton = new JButton(Messages.getString("CustomColorChooserDialog.3")); //$NON-NLS-1$
        okButton.addActionListener(buttonActionListener);
        
        cancelButton = new JButton(Messages.getString("CustomColorChooserDialog.4")); //$NON-NLS-1$
        cancelButton.addActionListener(buttonActionListener);
        
        JPanel buttonPanel = new JPanel(new MigLayout("center")); //$NON-NLS-1$
        
        buttonPanel.add(bgButton);
        buttonPanel.add(foreButton);
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        getContentPane().add(colorChooser, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public Color getForeColor() {
        return foreColor;
    }

    public void setForeColor(Color foreColor) {
        this.foreColor = foreColor;
    }

    /**
     * One listener serves all four buttons and tells them apart by comparing the event source.
     */
    private class ButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The chooser's current color is read when the button is pressed, so the user can
            // store one color as background, change the chooser, then store another as foreground.
            if(e.getSource().equals(bgButton)) {
                bgButton.setBackground(colorChooser.getColor());
                setBgColor(colorChooser.getColor());
                
            }else if(e.getSource().equals(foreButton)) {
                foreButton.setBackground(colorChooser.getColor());
                setForeColor(colorChooser.getColor());
                
            }else if(e.getSource().equals(okButton)) {
                // The flag is set before dispose so it is already correct when the caller's
                // blocked setVisible call returns.
                setCanceled(false);
                dispose();
            }
            else if(e.getSource().equals(cancelButton)) {
                setCanceled(true);
                dispose();
            }
        }
    }
}
