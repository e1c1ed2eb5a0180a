/*
 * Connects a native text field, known by its peer handle, to an Android dialog holding one edit
 * field and a Done button. Native calls such as setText and enable update the Java-side buffers at
 * once, then post the widget work through the GL surface's post method; enableImpl builds the
 * dialog, maps mode and flag bits to an input type and reports every edit through TFonChanged. Two
 * buffers split the text: str holds the committed value and str_in_tf the value being typed.
 * Dismissal either copies the typed text into str or reverts it, then calls TFkeyboardDismissed.
 * The dialog and edit field are static, so one live dialog is shared by all instances.
 */
package com.dalritra.gof2d.textfield;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IBackButtonListener;
import com.dalritra.gof2d.sys.MyLog;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Arrays;

public class GofTextField
{
	private static final String TAG = "TEXTFIELD";
	/**
	 * Converts between text and UTF-8 bytes, keeping the last buffers as state, so getBytes
	 * reports the result of the most recent encode.
	 */
	private class Utf8
	{
		private CharsetDecoder decoder;
		private CharsetEncoder encoder;
		private byte[] byteArray = null;
		private ByteBuffer byteBuffer = null;
		private CharBuffer charBuffer = null;
		private Utf8()
		{
			Charset utf8Charset = Charset.forName("UTF-8");
			decoder = utf8Charset.newDecoder();
			encoder = utf8Charset.newEncoder();
		}
		
		/**
		 * If encoding throws, the error is logged and byteBuffer keeps its previous value, so a
		 * following getBytes returns the earlier result.
		 */
		private void encode(CharSequence chrSeq)
		{
			charBuffer = CharBuffer.wrap(chrSeq);
			try
			{
				byteBuffer = encoder.encode(charBuffer);
			}
			catch(Exception e)
			{
				MyLog.log("["+TAG+"]"+e.toString());
			}
		}
		
		/**
		 * Decodes into the current charBuffer and writes the characters into both the committed
		 * and the in-progress buffer.
		 */
		private void decode(byte[] byteArray)
		{
			byteBuffer = ByteBuffer.wrap(byteArray);
		    CoderResult cr = decoder.decode(byteBuffer, charBuffer, true);

		    assert(cr.isMalformed() == false && cr.isUnmappable() == false);
		    
		    // Flip sets the limit to the decoded length and the position to zero, so setString
		    // reads only the decoded characters.
		    charBuffer.flip();

		    setString(str_in_tf, charBuffer);
		    setString(str, charBuffer);
		}
		
		private byte[] getBytes()
		{
			if(byteBuffer != null)
			{
				// Copies up to the limit only, because the backing array can be longer than the
				// encoded bytes. Before any encode, byteArray is still null.
				byteArray = Arrays.copyOf(byteBuffer.array(), byteBuffer.limit());
			}
			return byteArray;
		}
	}
	
	
	/**
	 * Mode values as passed in keyboard_type to enable; enableImpl's switch maps each one to an
	 * InputType.
	 */
	private static final int	IME_MODE_DEFAULT		= 0;
    private static final int	IME_MODE_DEFAULT_ASCII	= 1;
    private static final int	IME_MODE_DEFAULT_NUM	= 2;
    private static final int	IME_MODE_URL			= 3;
    private static final int	IME_MODE_EMAIL			= 4;
	private static final int	IME_MODE_NUM			= 5;
	private static final int	IME_MODE_DECIMAL		= 6;
	
	/**
	 * Bits tested in keyboard_flag; the fullscreen bit is never read.
	 */
	private static final int	IME_EXTRA_MULTILINE 	= 0x00000100;
	private static final int 	IME_EXTRA_PASSWORD   	= 0x00000200;
	@SuppressWarnings("unused")
	private static final int 	IME_EXTRA_FULLSCREEN_deprecated   	= 0x00000400;

	/**
	 * Static, so a new enable on any instance replaces the dialog and field that another instance
	 * opened.
	 */
	private static GofTextFieldDialog 	gofTextFieldDialog = null;
	private static GofEditText			editText = null;
	/**
	 * Handle passed back on each native callback to identify this field.
	 */
	private int peer;
	/**
	 * Committed text, returned by getText and sent on dismissal.
	 */
	private StringBuilder str = new StringBuilder();
	/**
	 * Text as typed in the dialog; it becomes the committed text only on a committing dismissal.
	 */
	private StringBuilder str_in_tf = new StringBuilder();
	private StringBuilder str_hint = new StringBuilder();
	private Utf8 utf8 = new Utf8();
	private GofManager gm;
	/**
	 * Maximum character count in the field; setMaxLen turns any value below 1 into 256.
	 */
	private int mMaxCharLen = 256;
	private int	color_hint = 0xFF888888;
	
	public GofTextField(int peer)
	{
		this.peer = peer;
		setString(str, "");
		setString(str_in_tf, "");
		gm = GofManager.getInstance();
	}


	/**
	 * Counts UTF-8 bytes, not characters: "日本" gives 6, since each character takes three bytes.
	 */
	public int getBytesCount()
	{
		utf8.encode(str);
		return utf8.getBytes().length;
	}


	public String getText()
	{
		return str.toString();
	}

	
	public void setEditTextInstance(GofEditText editText_)
	{
		editText = editText_;
	}


	/**
	 * Both buffers change right away, so getText returns the new value even before the posted
	 * runnable updates the widget.
	 */
	public void setText(final String text)
	{
		setString(str, text);
		setString(str_in_tf, text);
		gm.GetGLSurface().post(new Runnable()
		{
	        public void run()
	        {
	        	setTextImpl();
	        }
		});
	}

	public void setPlaceholder(String s)
	{
		setString(str_hint, s);
	}

	public void setPlaceholderColor(int in_color)
	{
		color_hint = in_color;
	}
	
	/**
	 * The length limit is stored at once, while the dialog is built later in the posted runnable.
	 */
	public void enable(final int keyboard_type, final int keyboard_flag, final int in_max_len)
	{
		setMaxLen(in_max_len);
		gm.GetGLSurface().post(new Runnable()
		{
	        public void run()
	        {
	        	enableImpl(keyboard_type, keyboard_flag);
	        }
		});
	}

	/**
	 * The dialog's no-argument dismiss commits, so closing from here keeps the typed text.
	 */
	public void disable()
	{
		
		if(editText != null)
		{
	        InputMethodManager imm = (InputMethodManager)GofManager.getInstance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
		}
        
        if(gofTextFieldDialog != null)
        {
        	gofTextFieldDialog.dismiss();
        }
	}

	
	private void setTextImpl()
	{
		if(editText != null)
		{
			editText.setText(str);
		}
	}
	
	
	/**
	 * After this, editText stays null until a new dialog's field is installed.
	 */
	private void hideEditorTextAndMakeNull()
	{
		if(editText != null)
		{
	        InputMethodManager imm = (InputMethodManager)GofManager.getInstance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
	        
	        setEditTextInstance(null);
		}
	}
	
	
	private void enableImpl(int keyboard_type, int keyboard_flag)
    {
		MyLog.log(TAG, "keyboard_type="+keyboard_type+", flag="+keyboard_flag);
    	
    	Activity activity = gm.GetActivity();

		// A dialog still showing is closed first, so its field gets its dismissal.
		if(gofTextFieldDialog != null && gofTextFieldDialog.isShowing())
		{
			gofTextFieldDialog.dismiss();
		}
		// Runs even when no dialog was showing, so a stale field reference is cleared and its
		// keyboard hidden.
		hideEditorTextAndMakeNull();

		gofTextFieldDialog = new GofTextFieldDialog(activity, this);
		// From here the static editText points at the new dialog's field, and the listeners below
		// read it.
		setEditTextInstance(gofTextFieldDialog.GetEditText());
		
		editText.setText(str);
		editText.setHint(str_hint);
		editText.setHintTextColor(color_hint);

        int _flag = 0;
        // The password flag is collected once here for the text modes; the number modes take the
        // number password variation instead. URL and email modes leave it out, and they also
        // ignore the multiline flag.
        if((keyboard_flag & IME_EXTRA_PASSWORD) != 0)
        {
        	_flag |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        
		switch(keyboard_type)
		{
			case IME_MODE_DEFAULT:
				if((keyboard_flag & IME_EXTRA_MULTILINE) != 0)
				{
					editText.setInputType(InputType.TYPE_CLASS_TEXT | _flag | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}
				else
				{
					editText.setInputType(InputType.TYPE_CLASS_TEXT | _flag);
				}
		        break;
		        
			case IME_MODE_DEFAULT_ASCII:
			// Without the password flag, these modes add the visible-password variation; with it,
			// _flag already carries the password variation and the added term is zero. For
			// example, flag 0x300 gives text class, password and multiline.
			case IME_MODE_DEFAULT_NUM:
				if((keyboard_flag & IME_EXTRA_MULTILINE) != 0)
				{
					editText.setInputType(InputType.TYPE_CLASS_TEXT | _flag | InputType.TYPE_TEXT_FLAG_MULTI_LINE
							| ((keyboard_flag & IME_EXTRA_PASSWORD) != 0 ? 0 : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
				}
				else
				{
					editText.setInputType(InputType.TYPE_CLASS_TEXT | _flag
							| ((keyboard_flag & IME_EXTRA_PASSWORD) != 0 ? 0 : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)); 
				}
		        break;
		        
			case IME_MODE_URL:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
 				break;
 				
			case IME_MODE_EMAIL:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
 				break;
 				
			// The number modes ignore _flag and use the number password variation instead.
			case IME_MODE_NUM:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER
						| ((keyboard_flag & IME_EXTRA_PASSWORD) != 0 ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
				break;
				
			case IME_MODE_DECIMAL:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
						| ((keyboard_flag & IME_EXTRA_PASSWORD) != 0 ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
		        break;
		}
         
		// Returns false after dismissing on Done, so the widget's default action handling still
		// runs.
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				MyLog.log(TAG, "onEditorAction : ACTIONID="+actionId);
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					if(gofTextFieldDialog != null)
					{
					gofTextFieldDialog.dismiss();
					}
				}
				return false;
			}
		});
		
        editText.addTextChangedListener(
        		new TextWatcher() {
        		// Calling setText inside afterTextChanged fires this watcher again; the flag makes
        		// that nested call return at once.
        		private boolean in_afterTextChanged;
				public void onTextChanged(CharSequence s, int start, int before, int count){}
				public void beforeTextChanged(CharSequence s, int start,int count, int after){}
				public void afterTextChanged(Editable s)
				{
                	if(in_afterTextChanged)
                	{
                		return;
                	}

                    if(editText != null)
                    {
                    	in_afterTextChanged = true;
                		// With a limit of 5, typing "hello!" over "hello" gives length 6, so the
                		// field is restored to "hello", the cursor moves to the end and the native
                		// side is still told "hello".
                		if(s.length() > mMaxCharLen)
                		{
                            editText.setText(str_in_tf);
                            editText.setSelection(str_in_tf.length());
                		}
                		else
                		{
                            setString(str_in_tf, s);
                		}
                        // Called on every change that gets past the guard, including one that was
                        // rolled back, always with the accepted text.
                        TFonChanged(peer, str_in_tf.toString());

                        in_afterTextChanged = false;
                    }
                }
            });
        editText.requestFocus();
        
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The fullscreen state is only logged and changes nothing.
        boolean isFull = imm.isFullscreenMode();
        MyLog.log(TAG, " InputMethodManager isFullscreenMode : " + isFull);
        
        // Showing fires the dialog's show listener, which asks for the soft keyboard.
        gofTextFieldDialog.show();
    }

	/**
	 * For example, 0 or -3 set 256, while 40 sets 40.
	 */
	public void setMaxLen(int in_len)
	{
		if(in_len < 1)
		{
			mMaxCharLen = 256;
		}
		else
		{
			mMaxCharLen = in_len;
		}

		MyLog.log(TAG, "MAXLEN=" + mMaxCharLen);
	}

	/**
	 * Replaces the contents in place, so fields holding the builder keep the same object.
	 */
	private static void setString(StringBuilder dest, CharSequence src)
	{
        dest.delete(0, dest.length());
        dest.append(src);
	}

	/**
	 * Committing copies the typed text into the committed buffer; otherwise the typed text is
	 * reset to the committed one. If editText is already null nothing happens and the native side
	 * is not told, so the dialog must call this before it clears the field reference.
	 */
	public void dismissKeyboardCommitting(boolean committing)
	{
		if(editText != null)
		{
			GofEditText editTextInst = editText;
			GofManager gm = GofManager.getInstance();
			Activity a = gm.GetActivity();
	        if( committing ) setString(str, str_in_tf);
	        else setString(str_in_tf, str);
			InputMethodManager imm = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(editTextInst.getWindowToken(),0);


            MyLog.log(TAG, "Call JNI.TFkeyboardDismissed");

	        TFkeyboardDismissed(peer, committing, str.toString());
		}
	}

	private native void TFonChanged(int peer, String s);
	private native void TFkeyboardDismissed(int peer, boolean committing, String s);


	/**
	 * Edit field that hands a released back key to a listener before the input method handles it.
	 */
	private class GofEditText extends EditText
	{
		public GofEditText(Activity context)
		{
			super(context);
		}
		IBackButtonListener mBackButtonListener = null; 
		@Override
	    public boolean onKeyPreIme(int keyCode, KeyEvent event)
	    {
		    // back button event
			boolean bResult = false;
	    	// Only the key release triggers the listener; the press and all other keys go through
	    	// dispatchKeyEvent.
	    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
				if(mBackButtonListener != null)
				{
					mBackButtonListener.processBack();
				}
				bResult = false;
			}
	    	else
	    	{
	    		MyLog.log(TAG, "onKeyPreIme : KEYCODE="+keyCode+", KEYEVENT="+event.getAction());
	    		bResult = super.dispatchKeyEvent(event);
	    	}
	    	return bResult;
	    }
		
		public void setBackButtonListener(IBackButtonListener mListener)
		{
			mBackButtonListener = mListener;
		}
		
	}
	
	/**
	 * Non-cancelable, untitled dialog laying out the edit field and Done button in a row. Every
	 * dismissal path ends in dismiss(boolean), which tells the owning field whether to commit.
	 */
	class GofTextFieldDialog extends Dialog
	{	
		private GofEditText mEditText = null;
		private Button mButton = null;
		private Activity mActivity = null;
		private GofTextField mGofTextField = null;
		
		public GofTextFieldDialog(Activity activity, GofTextField gofTextField)
		{
			super(activity);
			mActivity = activity;
			this.mGofTextField = gofTextField;
			// With the dialog not cancelable, the system does not close it on back, so the key
			// handlers below decide the commit mode.
			this.setCancelable(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			InitLayout(activity);
			
			final Activity owner = activity;
			final GofEditText editText = mEditText;
			setOnShowListener(new OnShowListener()
			{
				
				@Override
				public void onShow(DialogInterface dialog)
				{
					final InputMethodManager imm = (InputMethodManager)owner.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Tries an implicit show first; if the result says the keyboard stayed hidden,
					// it retries with SHOW_FORCED.
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(new android.os.Handler()){
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							if(resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN)
							{
								MyLog.log("GofTextFieldDialog", "showSoftInput_SHOW_IMPLICIT Fail!!");
								imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
							}
							else
			                {
			                	MyLog.log("GofTextFieldDialog", "showSoftInput_SHOW_IMPLICIT Success!!");
			                }
						}
					});
				}
			});
			
			final GofTextFieldDialog dialog = this;
			mButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			if(editText != null)
			{
				MyLog.log("GofTextFieldDialog", "funterMain.setBackButtonListener()");
				// Back from within the edit field dismisses without committing, which reverts the
				// typed text.
				editText.setBackButtonListener(new IBackButtonListener()
				{
					
					@Override
					public boolean processBack()
					{
						MyLog.log("GofTextFieldDialog", "processBack()");
						
						dialog.dismiss(false);
						return false;
					}
				});
			}
		}
		
		public GofEditText GetEditText()
		{
			return mEditText;
		}
		
		public Button GetButton()
		{
			return mButton;
		}
		
		/**
		 * Back on the dialog itself commits, unlike back from the edit field.
		 */
		@Override
		public void onBackPressed()
		{
			this.dismiss();
		}
		
		/**
		 * Returns false, so key presses on the dialog are not consumed here.
		 */
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	    	boolean bResult = false;
	    	
	    	return bResult;
	    }
	    
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event)
	    {
	    	boolean bResult = false;
	    	
	    	// Releasing back on the dialog also commits.
	    	if(keyCode == KeyEvent.KEYCODE_BACK)
	    		this.dismiss();
	    	
	    	return bResult;
	    }
	    
	    @Override
	    public boolean onKeyLongPress(int keyCode, KeyEvent event)
	    {
	    	boolean bResult = false;
	    	
	    	return bResult;
	    }
	    
	    @Override
	    public void dismiss()
	    {
	    	dismiss(true);
	    }

		/**
		 * The listener is cleared first, so a later back event on this field cannot dismiss twice;
		 * then the native side is notified, the static reference cleared and the window closed.
		 */
		public void dismiss(boolean isCommitting)
		{
	    	if(mEditText != null)
	    	{
	    		mEditText.setBackButtonListener(null);
	    	}

	        mGofTextField.dismissKeyboardCommitting(isCommitting);
	        mGofTextField.setEditTextInstance(null);

	        super.dismiss();
		}

	    /**
	     * The edit field takes weight 1 to fill the row, while the Done button keeps its own
	     * wrap-content size.
	     */
	    private void InitLayout(Activity a)
	    {
	    	LinearLayout layout = new LinearLayout(a);
	    	LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
	    			LayoutParams.MATCH_PARENT);
	    	layout.setLayoutParams(layoutParams);
	    	LayoutParams linearLayoutParams = new LayoutParams(
	   		  LayoutParams.WRAP_CONTENT,
	             LayoutParams.WRAP_CONTENT
	        );
	    	linearLayoutParams.weight = 1f;
	        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
	        mEditText = new GofEditText(a);
	        mEditText.setEms(100);
	        layout.addView(mEditText, linearLayoutParams);
	    	
	        LayoutParams btnParams = new LayoutParams(
	        		LayoutParams.WRAP_CONTENT,
	        		LayoutParams.WRAP_CONTENT);
	        
	        linearLayoutParams.weight = 0.37f;
    		mButton = new Button(a);
    		   
    		mButton.setText("Done");
    		   
    		layout.addView(mButton, btnParams);

	        setContentView(layout);
	    }
	    
			
	}

}
