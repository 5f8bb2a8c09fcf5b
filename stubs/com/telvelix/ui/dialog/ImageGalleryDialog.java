/* Stand-in for the host POS program's ImageGalleryDialog (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.telvelix.model.ImageResource;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.swing.WrapLayout;

/**
 * The stored images, one button each. Add stores an image file as a new image; Select returns the
 * chosen image through getImageResource.
 */
public class ImageGalleryDialog extends POSDialog {
	private static final int THUMBNAIL_SIZE = 150;
	private static ImageGalleryDialog instance;

	private final JPanel imagePanel = new JPanel(new WrapLayout(FlowLayout.LEADING));
	private final JButton selectButton = new JButton("Select"); //$NON-NLS-1$
	private ButtonGroup buttonGroup;
	private ImageResource chosenImage;
	private ImageResource imageResource;

	private ImageGalleryDialog() {
		add(new JScrollPane(imagePanel), BorderLayout.CENTER);

		JButton addButton = new JButton("Add"); //$NON-NLS-1$
		addButton.addActionListener(e -> doAddImage());
		selectButton.addActionListener(e -> doSelect());
		JButton closeButton = new JButton("Close"); //$NON-NLS-1$
		closeButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(addButton);
		buttonPanel.add(selectButton);
		buttonPanel.add(closeButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public static ImageGalleryDialog getInstance() {
		if (instance == null) {
			instance = new ImageGalleryDialog();
		}
		return instance;
	}

	public void setSelectBtnVisible(boolean visible) {
		selectButton.setVisible(visible);
	}

	public void setSelectedImageResourceNull() {
		imageResource = null;
	}

	/** The image chosen with Select, or null. */
	public ImageResource getImageResource() {
		return imageResource;
	}

	@Override
	public void openFullScreen() {
		loadImages();
		super.openFullScreen();
	}

	private void loadImages() {
		imagePanel.removeAll();
		buttonGroup = new ButtonGroup();
		chosenImage = null;
		for (ImageResource image : ImageResourceDAO.getInstance().findAll()) {
			addImageButton(image);
		}
		imagePanel.revalidate();
		imagePanel.repaint();
	}

	private JToggleButton addImageButton(ImageResource image) {
		JToggleButton button = new JToggleButton(image.getDescription(), thumbnail(image.getImageIcon()));
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setPreferredSize(new Dimension(THUMBNAIL_SIZE + 30, THUMBNAIL_SIZE + 50));
		button.addActionListener(e -> chosenImage = image);
		buttonGroup.add(button);
		imagePanel.add(button);
		return button;
	}

	private static ImageIcon thumbnail(ImageIcon icon) {
		if (icon == null) {
			return null;
		}
		double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(icon.getIconWidth(), icon.getIconHeight()));
		int width = Math.max(1, (int) (icon.getIconWidth() * scale));
		int height = Math.max(1, (int) (icon.getIconHeight() * scale));
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	private void doAddImage() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes())); //$NON-NLS-1$
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		try {
			if (ImageIO.read(file) == null) {
				POSMessageDialog.showError(this, file.getName() + " is not an image file."); //$NON-NLS-1$
				return;
			}
			ImageResource image = new ImageResource();
			image.setDescription(file.getName());
			image.setImageData(Files.readAllBytes(file.toPath()));
			ImageResourceDAO.getInstance().save(image);
			JToggleButton button = addImageButton(image);
			button.doClick();
			imagePanel.revalidate();
			imagePanel.repaint();
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	private void doSelect() {
		if (chosenImage == null) {
			POSMessageDialog.showMessage(this, "Please select an image."); //$NON-NLS-1$
			return;
		}
		imageResource = chosenImage;
		setCanceled(false);
		dispose();
	}
}
