package com.calldorado.c1o.sdk.framework;

import android.content.Context;

/**
 * Static entry points that pass straight to CertificateUtil. Nothing is caught, so any TUException
 * reaches the caller unchanged.
 */
public class SDKExtended {

    /**
     * Verifies the DSC using the certificate.
     *
     * @throws TUException if verification has failed
     */
    protected static void verifyDSCUsingCertificate(Context context, String httpsUrl) throws TUException{
        CertificateUtil.verify(context, httpsUrl);
    }

    /**
     * Uploads using the certificate.
     *
     * @throws TUException if the upload has failed
     */
    protected static void uploadUsingCertificate(Context context, String httpsUrl) throws TUException{
        CertificateUtil.upload(context,httpsUrl);
    }


}
