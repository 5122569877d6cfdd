/*
 * Shows a full-screen ProgressionTaskView while a ZaveReaderController, rebuilt on every resume
 * with this activity as its listener, prepares a document. When the controller reports the
 * finished data, the activity starts a ReaderFactory with the document's integrity info and a
 * layout option, then fades out and finishes. The factory reports back through the events
 * listener: a resolved intent is launched, with the standard reader redirected to
 * ReaderPrivateActivity, and a failure is shown in an error dialog. Broadcast registration follows
 * the resume/pause pair, and resource unbinding happens on stop.
 */
package com.ralvavan.dp.template.zavereader.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.template.zavereader.ZaveReaderController;
import com.ralvavan.dp.template.zavereader.widget.ProgressionTaskView;
import com.ralvavan.utils.DialogUtils;
import com.draririx.darkjujuapp.R;

public class ZaveReaderActivity extends Activity implements ZaveReaderController.AVEDataListener, IReaderFactory.EventsListener<Intent>
{
    /**
     * Created in onResume, so onPause and onStop rely on a resume having run first; each resume
     * replaces the previous instance.
     */
    private ZaveReaderController _zaveReaderController;

    private ProgressionTaskView _zaveReaderLayout;

    /**
     * Set by finish() and cleared on resume; it keeps a late data callback from launching a second
     * reader once this activity is closing.
     */
    private boolean isFinishing;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        buildUI();
    }

    protected void buildUI ()
    {
        _zaveReaderLayout = new ProgressionTaskView(this);
        _zaveReaderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(_zaveReaderLayout);
    }

    @Override
    protected void onStart ()
    {
        super.onStart();
    }

    @Override
    protected void onStop ()
    {
        super.onStop();
        _zaveReaderController.unbindAllResources();
    }

    @Override
    protected void onPause ()
    {
        super.onPause();
        _zaveReaderController.unregisterBroadcasts();
    }

    @Override
    protected void onResume ()
    {
        isFinishing = false;
        // Built before super.onResume() and before the broadcasts are registered, so the
        // controller exists by the time any broadcast can arrive.
        _zaveReaderController = new ZaveReaderController(_zaveReaderLayout, this, true);
        _zaveReaderController.registerBroadcasts();
        super.onResume();
    }

    @Override
    public void finish ()
    {
        isFinishing = true;
        super.finish();
    }

    /**
     * Start reader activity for ave file format
     * 
     * @param aveDocumentPath path of the ave document
     * @param issueID id of the issue
     * @param androidHash integrity hash of the document
     */
    protected void startReaderActivity (String aveDocumentPath, String issueID, String androidHash)
    {
        // Any resource value other than "true", ignoring case, turns the option off.
        boolean fitInBestLayout = getResources().getString(R.string.reader_fit_in_best_layout).equalsIgnoreCase("true");
        if (!isFinishing)
        {
            IReaderFactory readerFactory = new ReaderFactory(this, aveDocumentPath);
            readerFactory.putExtraIntegrityInfo(androidHash, issueID);
            readerFactory.putExtra("ExtraOptionFitInBestLayout", fitInBestLayout);
            readerFactory.start(this);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // The reader is started before this call, and finish() sets isFinishing, so a repeated
            // onCompletedAVEData call is ignored.
            finish();
        }
    }

    @Override
    public void onCompletedAVEData (String path, String issueID, String androidHash)
    {
        startReaderActivity(path, issueID, androidHash);
    }

    @Override
    public void onActivityFinish ()
    {
        finish();
    }

    @Override
    public void onDocTypeDetermined (Intent intent)
    {
        // Only an intent whose component short class name matches this exact string is retargeted;
        // any other intent starts unchanged.
        if (intent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity"))
        {
            intent.setClass(this, ReaderPrivateActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onDocTypeDeterminationException (Exception e)
    {
        // The resource string is a format pattern whose placeholder receives the exception
        // message; the activity stays open behind the dialog.
        String errorMessage = String.format(getString(com.ralvavan.kiosk.R.string.afdpreader_fatal_error_cant_find_reader), e.getMessage());
        DialogUtils.showSimpleDialog(this, -1, getString(com.ralvavan.kiosk.R.string.afdpreaderengine_dialog_title_error), errorMessage, null);
        e.printStackTrace();
    }
}
