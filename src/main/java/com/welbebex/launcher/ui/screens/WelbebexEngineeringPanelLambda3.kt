package com.welbebex.launcher.ui.screens
