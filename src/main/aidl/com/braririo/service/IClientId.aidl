package com.braririo.service;

parcelable IClientId;
