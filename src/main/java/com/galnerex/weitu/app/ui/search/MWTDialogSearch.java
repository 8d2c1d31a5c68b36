/*
 * Runs a search screen: a text field offers live keyword suggestions from the server, a history
 * list shows past searches, and submitting a term runs an asset search. History lives in the
 * private file search.txt as comma-prefixed entries; load reads it, save writes it, and
 * getListHistoryData splits it into listHistoryData, which the history adapter shows. Typing calls
 * textKeyChange, which queries the suggestion endpoint and fills listKeywordData for the keyword
 * list. A search from the keyboard or a tapped suggestion goes through performSearch, which
 * records the term in history and, on success, opens MWTSearchActivity with the term and the found
 * asset IDs.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.ui.user.CommonSearchViewInfo;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.lcsky.SVProgressHUD;

public class MWTDialogSearch extends Activity
{

	private CommonSearchViewInfo searchInfo;
	private LinearLayout foundId;

	private TextView choseId;

	private ListView keywordList;
	private HttpUtils hUtils;
	private MWTDialogSearchKeywordAdapter keywordAdapter;
	private ArrayList<String> listKeywordData;
	private ArrayList<String> listHistoryData;
	private MWTDialogSearchHistoryAdapter historyAdapter;
	private EditText mSearchedText;

	/**
	 * While false, each text change triggers a suggestion lookup; afterTextChanged sets it back to
	 * false after every edit.
	 */
	private boolean flag;

	private TextView clearTxt;
	/**
	 * Footer of the history list holding the clear-history text; tapping it deletes search.txt.
	 */
	private View addView;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mwtdialog_search);
		mContext=MWTDialogSearch.this;
		hUtils = new HttpUtils();
		// initView must run first: showHistory and getListHistoryData use the list views and
		// adapters it creates.
		initView();
		showHistory();
		getListHistoryData();
		allClick();
	}

	private void setFootHistory()
	{
		// Shows the clear text only when stored history is non-empty; a missing file makes load
		// return null, which hides it too.
		String history = load();
		if (!TextUtils.isEmpty(history))
		{
			clearTxt.setVisibility(View.VISIBLE);
		} else
		{
			clearTxt.setVisibility(View.INVISIBLE);
		}
	}

	private void getListHistoryData()
	{
		String history = load();
		if (history != null)
		{
			int key = 0;
			// Stored text begins with a comma, so the first split piece is empty and the trim
			// check drops it; ",cat,dog" yields cat and dog.
			String[] strings = history.split(",");
			listKeywordData.clear();
			for (int i = 0; i < strings.length; i++)
			{
				if (strings[i] != null && strings[i].trim().length() != 0)
				{
					listHistoryData.add(strings[i]);
					key++;
				}
				// Stops after eleven entries have been added; the history adapter shows at most
				// nine of them.
				if (key > 10)
					break;
			}

		} else
		{
			listHistoryData.clear();
		}
		// Hands the adapter the same list object it was built with and refreshes it.
		historyAdapter.setLists(listHistoryData);

		setFootHistory();
	}

	public void initView()
	{

		keywordList = (ListView) findViewById(R.id.listInfoId);
		// Inflated with no parent because it is attached as a list footer below, before the
		// adapter is set.
		addView = LayoutInflater.from(this).inflate(R.layout.history_item, null);
		clearTxt = (TextView) addView.findViewById(R.id.listClian);
		clearTxt.setVisibility(View.INVISIBLE);
		listKeywordData = new ArrayList<String>();
		listHistoryData = new ArrayList<String>();

		keywordAdapter = new MWTDialogSearchKeywordAdapter(this,
				listKeywordData);
		historyAdapter = new MWTDialogSearchHistoryAdapter(this,
				listHistoryData);
		keywordList.setAdapter(keywordAdapter);
		ListView historyList = (ListView) findViewById(R.id.lv_history);
		historyList.addFooterView(addView);
		historyList.setAdapter(historyAdapter);
		searchInfo = new CommonSearchViewInfo(this);
		foundId = (LinearLayout) findViewById(R.id.foundId);
		choseId = (TextView) findViewById(R.id.choseId);
		searchInfo.showInput();
		foundId.addView(searchInfo);

	}

	public void allClick()
	{

		addView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Only an existing file is deleted; the reload then finds no history, empties the
				// list and hides the clear text.
				File file = getFileStreamPath("search.txt");
				if (file.exists())
				{
					file.delete();
					getListHistoryData();
				}
			}
		});

		choseId.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				SystemUtils.hideKeyboard(mContext, mSearchedText);
				MWTDialogSearch.this.finish();
			}
		});

		mSearchedText = searchInfo.getEtSearch();

		mSearchedText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				if (!flag)
				{

					textKeyChange(s);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Emptying the field returns to the history view: suggestions are cleared, history
				// is re-read from the file and the keyword list hidden.
				if (s.length() == 0)
				{
					listKeywordData.clear();
					listHistoryData.clear();

					getListHistoryData();
					showHistory();

				}
				flag = false;
			}
		});
		mSearchedText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				SystemUtils.showKey(mSearchedText);
			}
		});
		mSearchedText.setOnEditorActionListener(new searchOnclick());

		keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
			{
				// The tapped suggestion is searched directly without being written into the text
				// field.
				String keyword = listKeywordData.get(position);

				listHistoryData.clear();
				showKeyword();
				flag = false;
				performSearch(keyword);
			}
		});

	}

	private void textKeyChange(CharSequence s)
	{
		if (s.toString() != null && s.toString().length() != 0)
		{
			// loadActvData fills listKeywordData from its request callback, so this copy holds
			// whatever that list held before the new response.
			List<String> list = new ArrayList<String>(loadActvData(s.toString(), listKeywordData));
			if (list == null || list.size() == 0)
			{
				listKeywordData.clear();

				keywordAdapter.notifyDataSetChanged();
				keywordList.setVisibility(View.VISIBLE);

			} else
			{

				// An empty first suggestion is treated as no suggestions.
				if (list.get(0) != null && !list.get(0).equals(""))
				{
					listKeywordData.clear();
					for (int k = 0; k < list.size(); k++)
					{

						listKeywordData.add(list.get(k));

					}

					keywordAdapter.notifyDataSetChanged();

				}else{

					listKeywordData.clear();
					keywordAdapter.notifyDataSetChanged();

				}
			}
		} else
		{

			listKeywordData.clear();
		}
	}

	private void saveListHistoryData(String sToString)
	{
		// A term with a comma is not saved, as the comma-joined history cannot hold it.
		if (sToString.contains(","))
		{
			return;
		}
		String listStr = load();
		ArrayList<String> strings = new ArrayList<String>();
		if (listStr != null && !listStr.equals(""))
		{

			String[] strs = listStr.split(",");

			for (int i = 0; i < strs.length; i++)
			{
				if (!TextUtils.isEmpty(strs[i]))
				{
					strings.add(strs[i]);
				}
			}
			// An earlier copy of the term is removed before the insert below puts it first; with
			// history a,b,c, saving b gives b,a,c.
			for (int k = 0; k < strings.size(); k++)
			{
				if (strings.get(k).equals(sToString))
				{

					strings.remove(k);

				}
			}
			strings.add(0, sToString);
			save(strings);
		} else
		{
			strings.add(sToString);
			save(strings);
		}

	}

	protected List<String> loadActvData(String text, List<String> list)
	{

		// The trimmed term is URL-encoded into the searchtip path; the response is parsed as a
		// JSON array whose items become suggestions, and a parse failure leaves the list
		// unchanged.
		hUtils.send(HttpRequest.HttpMethod.GET, String.format(
						NetRequestParams.BASETURL + "api/searchtip/%s", Uri.encode(text.trim()))
				, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					JSONArray arr = new JSONArray(responseInfo.result);

					// When called from textKeyChange, list is listKeywordData, so clearing and
					// refilling it updates the keyword adapter's data directly.
					list.clear();

					for (int i = 0; i < arr.length(); i++)
					{
						list.add(arr.get(i).toString());

					}
					if (list == null || list.size() == 0)
					{

						listKeywordData.clear();

						keywordAdapter.notifyDataSetChanged();
						keywordList.setVisibility(View.VISIBLE);

					} else
					{
						String first = list.get(0);
						// An empty first item hides the suggestion list entirely, unlike an empty
						// array, which leaves it visible and blank.
						if (first == null || first.equals(""))
						{

							listKeywordData.clear();
							keywordAdapter.notifyDataSetChanged();
							keywordList.setVisibility(View.GONE);

						} else
						{
							keywordAdapter.notifyDataSetChanged();
							keywordList.setVisibility(View.VISIBLE);

						}
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				error.printStackTrace();

			}
		});
		// Returns right after queuing the request, before onSuccess has filled the list.
		return list;
	}



	private void performSearch(final String keyword)
	{
		SVProgressHUD.showInView(this,"搜索中，请稍候...",true);
		// History is saved before the request, so a term whose search fails still appears in
		// history.
		saveListHistoryData(keyword);
		MWTAssetManager am = MWTAssetManager.getInstance();
		am.searchAssets(keyword, 1, 50, new MWTCallback1<List<MWTAsset>>()
		{
			@Override
			public void success(List<MWTAsset> assets)
			{

				SVProgressHUD.dismiss(mContext);

				int assetNum = assets.size();
				String[] assetIDs=new String[assetNum];

				for(int i=0;i<assetNum;i++)
				{
					assetIDs[i]=assets.get(i).getAssetID();
				}
				// With CLEAR_TOP, activities above an existing MWTSearchActivity in the task are
				// closed.
				Intent intent=new Intent(mContext,MWTSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				// Same extra keys that DialogSearchFramentView reads from its arguments.
				intent.putExtra("ARG_KEYWORD",keyword);
				intent.putExtra("ARG_ASSETIDS",assetIDs);

				mContext.startActivity(intent);
				MWTDialogSearch.this.overridePendingTransition(R.anim.search_in,R.anim.search_out);
			}

			@Override
			public void failure(MWTError error)
			{
				SVProgressHUD.dismiss(mContext);
				if(mContext!=null) {
					SVProgressHUD.showInViewWithoutIndicator(
							mContext, "搜索失败，请检查网络",
							2000L
					);
				}
			}

		});

	}

	private void save(ArrayList<String> array)
	{
		FileOutputStream outStream;

		try
		{
			StringBuffer buff = new StringBuffer();
			// Keeps the first ten entries; each is written with a leading comma, so a,b becomes
			// ",a,b".
			int size = array.size() < 10 ? array.size() : 10;
			for (int i = 0; i < size; i++)
			{
				String text = array.get(i);
				buff.append(",").append(text);

			}

			// MODE_PRIVATE replaces the file's contents rather than appending.
			outStream = this.openFileOutput("search.txt", Context.MODE_PRIVATE);

			outStream.write(buff.toString().getBytes());
			outStream.close();

		} catch (FileNotFoundException e)
		{

		} catch (IOException e)
		{

		}
	}

	/**
	 * Overwrites search.txt with text as given; an empty or null value writes an empty file.
	 */
	public void save(String text)
	{
		FileOutputStream outStream;

		try
		{
			if (TextUtils.isEmpty(text))
			{
				text = "";
			}
			outStream = this.openFileOutput("search.txt", Context.MODE_PRIVATE);

			outStream.write(text.getBytes());
			outStream.close();

		} catch (FileNotFoundException e)
		{

		} catch (IOException e)
		{

		}
	}

	/**
	 * Returns the whole file as one string, or null when search.txt is missing or a read fails;
	 * callers treat null as no history.
	 */
	public String load()
	{
		FileInputStream inStream;
		String result = null;
		try
		{
			inStream = this.openFileInput("search.txt");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = inStream.read(buffer)) != -1)
			{
				stream.write(buffer, 0, length);
			}
			stream.close();
			inStream.close();
			result = stream.toString();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{

		}
		return result;
	}

	public void showHistory()
	{

		keywordList.setVisibility(View.GONE);

	}

	public void showKeyword()
	{
		keywordList.setVisibility(View.VISIBLE);

	}

	private class searchOnclick implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
		{
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				InputMethodManager imm = (InputMethodManager) textView.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(
							textView.getApplicationWindowToken(), 0);
				}

				// Empty input only shows a toast; no search runs.
				if (textView.length() == 0)
				{
					Toast.makeText(MWTDialogSearch.this, "输入的内容不要为空！",
							Toast.LENGTH_SHORT).show();
				} else
				{
					final String text = textView.getText().toString();


					performSearch(text);
				}
			}
			// Returning false leaves the action unconsumed, so the default handling for it still
			// runs.
			return false;
		}
	}


}
