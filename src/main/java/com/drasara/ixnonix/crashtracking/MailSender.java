/*
 * Sends mail through an SMTP server reached over SSL on port 465, logging in with the account
 * given to the constructor. The constructor derives the server name from the domain and builds one
 * session with this object as its authenticator, so the session calls getPasswordAuthentication
 * for credentials. Each sendMail overload composes a message from the account's own address with a
 * text part. The multi-recipient overload also adds attachments, and both send synchronously.
 */
package com.drasara.ixnonix.crashtracking;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender extends Authenticator {

    /**
     * This is the domain prefixed with "smtp."; for a domain d the server is smtp.d and the sender
     * is mMailId@d.
     */
    private String mMailHost = null;
    private String mMailId = null;
    private String mMailPassword = null;
    private Session mSession = null;
    private String mHost = null;
    

    public MailSender(String userMailId, String userMailPassword, String emailHost) {
        mMailId = userMailId;
        mMailPassword = userMailPassword;
        mHost = emailHost;
        mMailHost = "smtp."+emailHost;
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", mMailHost);
        props.put("mail.smtp.auth", "true");
        // Port 465 with an SSL socket factory and fallback off means the connection is encrypted
        // from the start and is not retried in plain text.
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.socketFactory.port", "465");
        props.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        // Not waiting for the QUIT reply lets send return without the server's final response.
        props.setProperty("mail.smtp.quitwait", "false");

        mSession = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(mMailId, mMailPassword);
    }

    /**
     * Recipients are prefixed with "TO:"; any other entry is treated as a
     * four-character prefixed BCC recipient.
     */
    public void sendMail(String subject, String body, File[] files, String[] toEmail) throws Exception {
        String fromEmail = mMailId + "@"+mHost;


        MimeMessage message = new MimeMessage(mSession);
        message.setFrom(new InternetAddress(fromEmail));
        message.setSubject(subject);

        // A "TO:a" entry yields TO recipient a, and a "BCC:b" entry yields BCC recipient b.
        for(int i = 0 ; i < toEmail.length ; i++){
            if(toEmail[i].startsWith("TO:")){
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail[i].substring(3)));
            }else{
                message.addRecipient(Message.RecipientType.BCC, new InternetAddress(toEmail[i].substring(4)));
            }
        }

        // create the message part
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        //fill message
        messageBodyPart.setText(body);

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);

        // Files that do not exist are skipped silently; each other file is attached in a part of
        // its own.
        if(files!=null)
        {
            for(int i=0;i<files.length;i++){
                File aFile = files[i];
                if(aFile.exists()){
                    MimeBodyPart attachFile = new MimeBodyPart();
                    attachFile.attachFile(aFile);
                    multipart.addBodyPart(attachFile);
                }
            }
        }

        message.setContent(multipart);
        Transport.send(message);
    }



    /**
     * Single-recipient variant without attachments; unlike the other it prints any exception
     * instead of throwing, so callers cannot tell whether the mail was sent.
     */
    public void sendMail(String subject, String body, String toEmail) {
        try {
            String fromEmail = mMailId + "@"+mHost;

            MimeMessage message = new MimeMessage(mSession);
            message.setFrom(new InternetAddress(fromEmail));
            message.setSubject(subject);
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));

            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            message.setContent(multipart);
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
