package com.welnevia.ui.post.adapter
