// Parse Server for the Miberix app: PostgreSQL, files on disk, mail and push stand-ins from stubs/.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
process.chdir(__dirname);

const port = Number(process.env.PORT || 1337);
const serverURL = process.env.PARSE_SERVER_URL || `http://localhost:${port}/parse`;
const categories = ['Animals', 'Automotive', 'Comedy', 'Design', 'Famous', 'Fashion', 'General', 'Health',
  'Leisure', 'Lifestyle', 'Music', 'Personal', 'Shopping', 'Sport', 'Work'];

ParseServer.startApp({
  port,
  mountPath: '/parse',
  serverURL,
  publicServerURL: process.env.PARSE_PUBLIC_SERVER_URL || serverURL,
  appName: 'Miberix',
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'miberix-dev-master-key',
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:5432/miberix',
  allowClientClassCreation: true,
  enforcePrivateUsers: false, // users readable by others, as the feeds and profiles need
  protectedFields: { _User: { authenticated: [] } }, // e-mail readable by logged-in users (the app reads it)
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: path.relative('files', process.env.FILES_DIR || 'files') }),
  verifyUserEmails: false,
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false }, // an unknown address gets the server's error
  emailAdapter: require('../stubs/server/email-adapter'),
  push: { adapter: require('../stubs/server/push-adapter') },
  cloud: './cloud/main.js',
}).then(async () => {
  if (!(await new Parse.Query('Category').first({ useMasterKey: true }))) {
    await Parse.Object.saveAll(categories.map(Name => new Parse.Object('Category', { Name })), { useMasterKey: true });
  }
  console.log('Miberix Parse Server ready at ' + serverURL);
}).catch(e => { console.error(e); process.exit(1); });
