/*
 * Swing window that writes and checks license files. The user picks a PFX keystore, enters its
 * password and picks an XML file; the license path is derived from the XML path. Fields are
 * prefilled from TempConfig, and the choosers store new paths back into it. Encrypt AES-encrypts
 * the XML with a random 16-character password, encrypts that password with the keystore's private
 * key and writes both as hex joined by an underscore. Decrypt reverses this with the same
 * keystore's public key and reports success only when the result equals the XML file's bytes.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * 加密授权工具
 */
public class JiaMiFrame extends JFrame {
	private static final Logger logger = Logger.getLogger(JiaMiFrame.class);

	/**
	 * Opens the XML chooser.
	 */
	private JButton jButton2;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JPanel jPanel1;
	/**
	 * Opens the PFX chooser; it is a toggle button used only for its action events.
	 */
	private JToggleButton jToggleButton2;
	private JToggleButton jiaMiBtn;
	/**
	 * Round-trip check of an existing license against the chosen XML.
	 */
	private JButton jieMiBtn;
	/**
	 * Output path for encryption and input path for decryption; it is filled when an XML file is
	 * chosen but stays editable.
	 */
	private JTextField licPathjTextField1;
	/**
	 * Single red status line shared by validation errors, the wrong-password notice and success
	 * messages.
	 */
	private JLabel msgjLabel4;
	/**
	 * Plain text field, so the password shows on screen; its value is trimmed before every use.
	 */
	private JTextField pfxPassWordTextField;
	private JTextField pfxPathTextField;
	private JTextField xmlPathTextField;

	public JiaMiFrame() {
		initComponents();
	}

	private void initComponents() {

		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		msgjLabel4 = new JLabel();
		jiaMiBtn = new JToggleButton();
		jieMiBtn = new JButton();
		pfxPathTextField = new JTextField();
		pfxPassWordTextField = new JTextField();
		xmlPathTextField = new JTextField();
		jToggleButton2 = new JToggleButton();
		jButton2 = new JButton();
		jLabel4 = new JLabel();
		licPathjTextField1 = new JTextField();

		// Closing the window ends the whole process, not just this frame.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		jLabel1.setText("PFX文件：");

		jLabel2.setText("PFX密码：");

		jLabel3.setText("XML文件：");

		msgjLabel4.setForeground(new Color(204, 0, 0));
		msgjLabel4.setText("");

		jiaMiBtn.setText("加密");
		jiaMiBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jiaMiBtnActionPerformed(evt);
			}
		});

		jieMiBtn.setText("解密");
		jieMiBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jieMiBtnActionPerformed(evt);
			}
		});

		jToggleButton2.setText("选择");
		jToggleButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jToggleButton2ActionPerformed(evt);
			}
		});

		jButton2.setText("选择");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		jLabel4.setText("Lic文件：");

		// Each field starts with the value TempConfig holds under its key, where the chooser
		// handlers store selected paths.
		pfxPathTextField.setText(TempConfig.getValue(TempConfig.PFX_PATH));

		licPathjTextField1.setText(TempConfig.getValue(TempConfig.LIC_PATH));

		pfxPassWordTextField.setText(TempConfig.getValue(TempConfig.PFX_PASSWORD));

		xmlPathTextField.setText(TempConfig.getValue(TempConfig.XML_PATH));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally: labels in one column, fields in a second, the two choose buttons in a
		// third; the status label gets its own row, and the action buttons are pushed 461 pixels
		// right.
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(jPanel1Layout.createSequentialGroup()
										.addComponent(msgjLabel4, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addGroup(jPanel1Layout.createSequentialGroup()
												.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(jPanel1Layout.createSequentialGroup()
																.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																		.addComponent(jLabel1)
																		.addComponent(jLabel2)
																		.addComponent(jLabel3)
																		.addComponent(jLabel4))
																		.addGap(28, 28, 28)
																		.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																				.addComponent(licPathjTextField1)
																				.addComponent(pfxPassWordTextField, GroupLayout.Alignment.TRAILING)
																				.addComponent(xmlPathTextField)
																				.addComponent(pfxPathTextField))
																				.addGap(18, 18, 18)
																				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																						.addComponent(jButton2)
																						.addComponent(jToggleButton2)))
																						.addGroup(jPanel1Layout.createSequentialGroup()
																								.addGap(461, 461, 461)
																								.addComponent(jiaMiBtn)
																								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																								.addComponent(jieMiBtn)))
																								.addGap(39, 39, 39)))));
		// Vertically, each label, field and button share a baseline row; the password and license
		// rows have no button.
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(pfxPathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jToggleButton2))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel2)
										.addComponent(pfxPassWordTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel3)
												.addComponent(xmlPathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jButton2))
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(licPathjTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel4))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(msgjLabel4)
														.addGap(18, 18, 18)
														.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																.addComponent(jiaMiBtn)
																.addComponent(jieMiBtn))
																.addContainerGap(30, Short.MAX_VALUE)));

		// The panel fills the content pane with default gaps; pack() then sizes the frame to the
		// preferred sizes.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		pack();
	}

	private void jToggleButton2ActionPerformed(ActionEvent evt) {
		JFileChooser jChooser = new JFileChooser(TempConfig.USER_DIR);
		jChooser.setDialogTitle("选择PFX文件");
		jChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		// Any result other than APPROVE_OPTION, such as cancel, leaves the field and TempConfig
		// untouched.
		int result = jChooser.showOpenDialog(jChooser);
		if (result == JFileChooser.APPROVE_OPTION) {
			File imgFile = jChooser.getSelectedFile();
			String pfxFilePath = imgFile.getAbsolutePath();
			// The suffix test is case-sensitive, so "key.PFX" is refused; on refusal the field and
			// stored path keep their old values.
			if (!pfxFilePath.endsWith(".pfx")) {
				JOptionPane.showMessageDialog(this, "必须选择PFX文件！");
				imgFile = null;
				return;
			}
			pfxPathTextField.setText(pfxFilePath);

			TempConfig.setValue(TempConfig.PFX_PATH, pfxFilePath);
		}

	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		JFileChooser jChooser = new JFileChooser(TempConfig.USER_DIR);
		jChooser.setDialogTitle("选择授权文件");
		jChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		int result = jChooser.showOpenDialog(jChooser);
		if (result == JFileChooser.APPROVE_OPTION) {
			File imgFile = jChooser.getSelectedFile();
			String pfxFilePath = imgFile.getAbsolutePath();
			// Same case-sensitive test as for PFX, so only names ending in lower-case ".xml" are
			// accepted.
			if (!pfxFilePath.endsWith(".xml")) {
				JOptionPane.showMessageDialog(this, "必须选择XML文件！");
				imgFile = null;
				return;
			}
			xmlPathTextField.setText(pfxFilePath);

			// replaceAll takes a regex, so "\\.xml" matches a literal dot followed by xml;
			// "D:\\lic\\a.xml" becomes "D:\\lic\\a.lic".
			String licPath = pfxFilePath.replaceAll("\\.xml", ".lic");
			licPathjTextField1.setText(licPath);

			// The XML path and the derived license path are both stored under their keys, the ones
			// read by the prefill in initComponents.
			TempConfig.setValue(TempConfig.XML_PATH, pfxFilePath);
			TempConfig.setValue(TempConfig.LIC_PATH, licPath);
		}
	}

	private void jiaMiBtnActionPerformed(ActionEvent evt) {
		// Files are read only after every field passes validation.
		if (validateParam()) {
			String xmlPath = xmlPathTextField.getText();
			byte[] xmlBytes = FileUtil.readBytesFromFile(xmlPath);
			String pfxPath = pfxPathTextField.getText();
			byte[] pfxBytes = FileUtil.readBytesFromFile(pfxPath);
			// Trimmed, so leading or trailing spaces are never part of the PFX password.
			String pfxPassword = pfxPassWordTextField.getText().trim();
			String licPath = licPathjTextField1.getText();

			PFXControl pfxControl = new PFXControl();
			java.security.KeyStore keyStore = pfxControl.getKeyStore(pfxBytes, pfxPassword);
			// A null keystore is reported as a wrong password, and no license is written.
			if (keyStore == null) {
				msgjLabel4.setText("密码错误！");
				return;
			}
			PrivateKey privateKey = pfxControl.getPrivateKey(keyStore, pfxPassword);

			// 用AES算法加密
			String aesPassword = CommonUtil.randomString(16);
			// The random password is 16 characters, the length DecryptUtil trims its decrypted
			// password to; a fresh one is drawn for each license.
			byte[] enXmlBytes = AES.encrypt(aesPassword, xmlBytes);
			// 用私钥加密aes密码
			byte[] enPasswordBytes = pfxControl.encryptByPrivateKey(aesPassword.getBytes(), privateKey);
			// 输出LIC文件
			String enXml = CommonUtil.bytesToHexString(enXmlBytes);
			String enPassword = CommonUtil.bytesToHexString(enPasswordBytes);
			// The license is hex(encrypted password) + "_" + hex(encrypted XML); hex digits
			// contain no underscore, so readers split at the first one.
			String lic = enPassword + "_" + enXml;
			// Written with the platform default charset, which matches the new String(bytes) used
			// by both readers.
			FileUtil.writeBytesToFile(lic.getBytes(), licPath);

			msgjLabel4.setText("加密成功，文件保存路径：" + licPath);
			// 打印公钥
			logger.info("公钥信息：");
			// Logs the keystore certificate as Base64, the text form DecryptUtil decodes from its
			// CERT constant; an encoding error is only printed.
			Certificate certificate = pfxControl.getCertificate(keyStore);
			try {
				logger.info(new String(CommonUtil.base64EncodeByte(certificate.getEncoded())));
			} catch (CertificateEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fields are checked in a fixed order and the first empty one sets its message and returns
	 * false; only the password is trimmed, so a path of spaces passes.
	 */
	private boolean validateParam() {
		String xmlPath = xmlPathTextField.getText();
		String pfxPath = pfxPathTextField.getText();
		String pfxPassword = pfxPassWordTextField.getText().trim();
		String licPath = licPathjTextField1.getText();
		if (pfxPath == null || pfxPath.length() <= 0) {
			msgjLabel4.setText("请选择PFX文件");
			return false;
		} else if (pfxPassword == null || pfxPassword.length() <= 0) {
			msgjLabel4.setText("请选择PFX密码");
			return false;
		} else if (xmlPath == null || xmlPath.length() <= 0) {
			msgjLabel4.setText("请选择授权文件");
			return false;
		} else if (licPath == null || licPath.length() <= 0) {
			msgjLabel4.setText("请输入License文件路径");
			return false;
		}
		return true;
	}

	private void jieMiBtnActionPerformed(ActionEvent evt) {
		// Decryption also needs the XML file, because success means the decrypted bytes equal that
		// file.
		if (validateParam()) {
			String xmlPath = xmlPathTextField.getText();
			byte[] xmlBytes = FileUtil.readBytesFromFile(xmlPath);
			String pfxPath = pfxPathTextField.getText();
			byte[] pfxBytes = FileUtil.readBytesFromFile(pfxPath);
			String pfxPassword = pfxPassWordTextField.getText().trim();
			String licPath = licPathjTextField1.getText();
			// Checked before the keystore is opened, so a missing license is reported even when
			// the password is wrong.
			if (!FileUtil.exists(licPath)) {
				msgjLabel4.setText("License文件不存在！");
				return;
			}
			byte[] licBytes = FileUtil.readBytesFromFile(licPath);

			PFXControl pfxControl = new PFXControl();
			java.security.KeyStore keyStore = pfxControl.getKeyStore(pfxBytes, pfxPassword);
			if (keyStore == null) {
				msgjLabel4.setText("密码错误！");
				return;
			}
			pfxControl.getPrivateKey(keyStore, pfxPassword);
			// The public key comes from the same keystore as the private key that encrypted, so
			// this check does not use the certificate embedded in DecryptUtil.
			PublicKey publicKey = pfxControl.getPublicKey(keyStore, null);

			// 处理License字符串
			String licString = new String(licBytes);
			// Splits at the first underscore as DecryptUtil does: text before it is the encrypted
			// password, text after it is the encrypted XML.
			int index = licString.indexOf("_");
			String enXml = licString.substring(index + 1, licString.length());
			String enPassword = licString.substring(0, index);
			byte[] enXmlBytes = CommonUtil.hexStringToBytes(enXml);
			byte[] enPasswordBytes = CommonUtil.hexStringToBytes(enPassword);

			// 公钥解密AES密码
			byte[] passwordBytes = pfxControl.decryptByPublicKey(enPasswordBytes, publicKey);
			String password = new String(passwordBytes);
			// Here the whole decrypted password is the AES key, with no trim to 16 characters.
			byte[] deXmlBytes = AES.decrypt(password, enXmlBytes);

			// 比较两个文件
			if (deXmlBytes.length > 0 && Arrays.equals(deXmlBytes, xmlBytes)) {
				msgjLabel4.setText("解密成功！");
			}
		}
	}

	public static void main(String args[]) {
		try {
			// Uses the platform's native look; if that fails, the error is only printed and the
			// default look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The frame is built and shown on the event dispatch thread, where Swing components are
		// meant to be created.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new JiaMiFrame().setVisible(true);
			}
		});
	}
}
