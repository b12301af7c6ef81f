package com.prirara.pullnotifications;

import android.widget.TextView;

class NotifyItem
{
	TextView title;
	TextView contentText;
	TextView messageText; 
	TextView contentDate;
}
