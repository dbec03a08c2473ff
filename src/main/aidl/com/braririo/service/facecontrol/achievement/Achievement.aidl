package com.braririo.service.facecontrol.achievement;

parcelable Achievement;
